/*
 * Holds one product's detail as a serializable bean: identity, seller, prices, flags and text as
 * strings, plus lists of nested beans, photos, buff items and pcs items. Every field starts null
 * and is reached through plain getters and setters with no checks or conversion. The inner
 * PhotoItem pairs two image strings, image and img_big.
 */
package pts.LianShang.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding,
 * removing or retyping fields makes earlier serialized forms fail to load.
 */
public class PdcDetailBean implements Serializable {

    private String id;//商品id
    private String partner;//商家名称
    private String partner_id;//商家id
    private String partner_tel;//商家电话
    /**
     * Prices are strings, so arithmetic or comparison needs parsing first, and parsing fails on
     * empty or non-numeric text.
     */
    private String price;//商品价格
    private String price_yj;//原价
    /**
     * Compare as text, for example "1".equals(shoucang), which also stays false when the field was
     * never set.
     */
    private String shoucang;//是否收藏 0：未收藏，1：已收藏
    private String name;//商品名称
    private String post;//邮费
    private String shiyong;//实用商品
    private String renqi;//人气
    private String concent;//商品详情
    private String returns;//返现
    private String guige_id;//商品规格id
    private String guige_pid;
    private String guige_title;//商品规格title
    private String guige_title_id;//商品规格title_id
    private String guige_name;//商品规格 细节1
    private String guige_price;//商品规格价格 细节1
    private String message;
    /**
     * Nested entries reuse this class, so a child bean carries every field even when only a few
     * are filled in.
     */
    private List<PdcDetailBean> list;
    private List<PdcDetailBean> list2;
    private List<PhotoItem> list_photoItems;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only ArrayList instances.
     */
    private ArrayList<PdcDetailBufItem> list_buffItems;
    private List<PdcPCSItemBean> list_pcs;

    public List<PdcDetailBean> getList2() {
        return list2;
    }

    public void setList2(List<PdcDetailBean> list2) {
        this.list2 = list2;
    }

    public String getGuige_title_id() {
        return guige_title_id;
    }

    public void setGuige_title_id(String guige_title_id) {
        this.guige_title_id = guige_title_id;
    }

    public String getGuige_title() {
        return guige_title;
    }

    public void setGuige_title(String guige_title) {
        this.guige_title = guige_title;
    }

    public String getGuige_id() {
        return guige_id;
    }

    public void setGuige_id(String guige_id) {
        this.guige_id = guige_id;
    }

    public String getGuige_pid() {
        return guige_pid;
    }

    public void setGuige_pid(String guige_pid) {
        this.guige_pid = guige_pid;
    }

    public String getGuige_name() {
        return guige_name;
    }

    public void setGuige_name(String guige_name) {
        this.guige_name = guige_name;
    }

    public String getGuige_price() {
        return guige_price;
    }

    public void setGuige_price(String guige_price) {
        this.guige_price = guige_price;
    }

    public String getPrice_yj() {
        return price_yj;
    }

    public void setPrice_yj(String price_yj) {
        this.price_yj = price_yj;
    }

    public String getReturns() {
        return returns;
    }

    public void setReturns(String returns) {
        this.returns = returns;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShiyong() {
        return shiyong;
    }

    public void setShiyong(String shiyong) {
        this.shiyong = shiyong;
    }

    public String getRenqi() {
        return renqi;
    }

    public void setRenqi(String renqi) {
        this.renqi = renqi;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getShoucang() {
        return shoucang;
    }

    public void setShoucang(String shoucang) {
        this.shoucang = shoucang;
    }

    public String getConcent() {
        return concent;
    }

    public void setConcent(String concent) {
        this.concent = concent;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(String partner_id) {
        this.partner_id = partner_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPartner_tel() {
        return partner_tel;
    }

    public void setPartner_tel(String partner_tel) {
        this.partner_tel = partner_tel;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public List<PdcDetailBean> getList() {
        return list;
    }

    /**
     * Stores the caller's list reference without copying, and the getter hands the same object
     * back, so changes made through either side show up in this bean.
     */
    public void setList(List<PdcDetailBean> list) {
        this.list = list;
    }

    public List<PhotoItem> getList_photoItems() {
        return list_photoItems;
    }

    public void setList_photoItems(List<PhotoItem> list_photoItems) {
        this.list_photoItems = list_photoItems;
    }

    public ArrayList<PdcDetailBufItem> getList_buffItems() {
        return list_buffItems;
    }

    public void setList_buffItems(ArrayList<PdcDetailBufItem> list_buffItems) {
        this.list_buffItems = list_buffItems;
    }

    public List<PdcPCSItemBean> getList_pcs() {
        return list_pcs;
    }

    public void setList_pcs(List<PdcPCSItemBean> list_pcs) {
        this.list_pcs = list_pcs;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing PdcDetailBean and is
     * created with bean.new PhotoItem().
     */
    public class PhotoItem {
        /**
         * Both fields are public and also have accessors; direct access and the accessors read and
         * write the same value.
         */
        public String image;
        public String img_big;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getImg_big() {
            return img_big;
        }

        public void setImg_big(String img_big) {
            this.img_big = img_big;
        }
    }
}
