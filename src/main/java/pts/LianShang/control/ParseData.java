/*
 * Turns JSON response text from the server into the app's data beans, with one static parse method
 * for each kind of response and three small helpers that return a default when a key is absent.
 * Most methods follow the same path. Empty or null input returns a fresh bean with nothing set,
 * and malformed JSON makes the method return null. Otherwise the "returns" flag is copied onto the
 * bean and decides whether "message" or the payload is read. Payload arrays are walked by index
 * into item beans, which are then stored on the parent bean as lists. The class holds no fields,
 * so the methods share no state and need no call order.
 */
package pts.LianShang.control;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.data.AboutUsBean;
import pts.LianShang.data.AddOrderBean;
import pts.LianShang.data.AddShoppingCartResultBean;
import pts.LianShang.data.HomeBean;
import pts.LianShang.data.LoginBean;
import pts.LianShang.data.LogisticsAddressAddBean;
import pts.LianShang.data.LogisticsAddressBean;
import pts.LianShang.data.LogisticsAddressDelBean;
import pts.LianShang.data.LogisticsAddressDetailBean;
import pts.LianShang.data.LogisticsAddressListItemBean;
import pts.LianShang.data.MyOrderBean;
import pts.LianShang.data.MyOrderListItemBean;
import pts.LianShang.data.NewsCommentBean;
import pts.LianShang.data.NewsCommentListBean;
import pts.LianShang.data.NewsCommentListItemBean;
import pts.LianShang.data.NewsDetailBean;
import pts.LianShang.data.NewsListBean;
import pts.LianShang.data.NewsListItemBean;
import pts.LianShang.data.NewsTypeItemBean;
import pts.LianShang.data.OptionPartnerItemBean;
import pts.LianShang.data.OrderDetailBean;
import pts.LianShang.data.OrderDetailPdcItemBean;
import pts.LianShang.data.PdcCollectBean;
import pts.LianShang.data.PdcCollectListBean;
import pts.LianShang.data.PdcCollectListItemBean;
import pts.LianShang.data.PdcCommentBean;
import pts.LianShang.data.PdcCommentListBean;
import pts.LianShang.data.PdcCommentListItemBean;
import pts.LianShang.data.PdcDetailBean;
import pts.LianShang.data.PdcListBean;
import pts.LianShang.data.PdcListItemBean;
import pts.LianShang.data.PdcPCSItemBean;
import pts.LianShang.data.PdcTypeItemBean;
import pts.LianShang.data.PostListItemBean;
import pts.LianShang.data.RegisterBean;
import pts.LianShang.data.ShopCollectListBean;
import pts.LianShang.data.ShopCollectListItemBean;
import pts.LianShang.data.ShopDetailBean;
import pts.LianShang.data.ShopListBean;
import pts.LianShang.data.ShopListItemBean;
import pts.LianShang.data.ShoppingCartListBean;
import pts.LianShang.data.ShoppingCartListItemBean;
import pts.LianShang.data.SureOrderBean;
import pts.LianShang.data.SureOrderListItemBean;
import pts.LianShang.data.UserInfoBean;

/**
 * Every method is static and builds its result only from its arguments. Callers must treat a null
 * result, an empty bean and a filled bean as three separate outcomes.
 */
public class ParseData {
    /**
     * Returns the string under name, or "" when jo has no such key. The has() check keeps the ""
     * default for absent keys. The catch means a failing lookup also ends in "". jo itself must
     * not be null, because has() is called on it directly.
     */
    public static String optStringFromJsonObject(JSONObject jo, String name) {
        String retStr = "";
        if (jo.has(name)) {
            try {
                retStr = jo.optString(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return retStr;
    }

    /**
     * Returns the boolean under name, or false when the key is absent or the value cannot be read
     * as a boolean. getBoolean throws JSONException for a value that is not a boolean. That
     * exception is printed and swallowed, so the caller cannot tell a stored false from a missing
     * or unreadable value.
     */
    public static boolean getBooleanFromJsonObject(JSONObject jo, String name) {
        boolean retStr = false;
        if (jo.has(name)) {
            try {
                // org.json also coerces the strings "true" and "false" here, so {"x":"true"} gives
                // true. A value such as "yes" throws instead, and the method returns false.
                retStr = jo.getBoolean(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return retStr;
    }

    /**
     * Returns the int under name, or 0 when the key is absent or the value is not numeric. As with
     * the boolean helper, a stored 0 and a failed read look the same to the caller.
     */
    public static int getintFromJsonObject(JSONObject jo, String name) {
        int retStr = 0;
        if (jo.has(name)) {
            try {
                // getInt converts numeric strings and truncates doubles, so {"n":"12"} gives 12
                // and {"n":3.9} gives 3. {"n":"abc"} throws, and the method returns 0.
                retStr = jo.getInt(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return retStr;
    }

    /* 登录 */
    public static LoginBean parseLogin(String json) {
        // Login result. A null or empty json returns this bean with no fields set. Text that is
        // not a JSON object returns null. Otherwise "returns" is always copied, and exactly one of
        // token or message is filled, depending on that flag.
        LoginBean loginBean = new LoginBean();
        if (!TextUtils.isEmpty(json)) {
            JSONObject root;
            try {
                root = new JSONObject(json);
                String returns = root.optString("returns");
                loginBean.setReturns(returns);
                // Only the exact string "1" counts as success here. A missing flag reads as ""
                // through optString, so {"message":"x"} lands in the failure branch with message
                // "x" and no token.
                if (returns.equals("1")) {
                    loginBean.setToken(root.optString("token"));
                } else {
                    loginBean.setMessage(root.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Nulling the bean lets callers tell unparseable text apart from an empty input,
                // which still gets the fresh bean.
                loginBean = null;
            }
        }
        return loginBean;
    }

    /* 注册 */
    public static RegisterBean parseRegister(String json) {
        // Registration result, parsed the same way as login. "returns" equal to "1" stores the
        // token, and any other value, including a missing flag, stores the message. Empty input
        // gives an unfilled bean, and invalid JSON gives null.
        RegisterBean registerBean = new RegisterBean();
        if (!TextUtils.isEmpty(json)) {
            JSONObject root;
            try {
                root = new JSONObject(json);
                registerBean.setReturns(root.optString("returns"));
                if (root.optString("returns").equals("1")) {
                    registerBean.setToken(root.optString("token"));
                } else {
                    registerBean.setMessage(root.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                registerBean = null;
            }

        }
        return registerBean;
    }

    // 获取用户信息
    public static UserInfoBean parseUserInfo(String json) {
        // User profile. On "returns" equal to "1", the name, uname, tel and photo fields are read
        // from the nested "info" object. On any other flag only the message is kept. Empty input
        // gives an unfilled bean, and invalid JSON gives null.
        UserInfoBean userInfoBean = new UserInfoBean();
        if (!TextUtils.isEmpty(json)) {
            JSONObject root;
            try {
                root = new JSONObject(json);
                userInfoBean.setReturns(root.optString("returns"));
                if (root.optString("returns").equals("1")) {
                    // optJSONObject yields null when "info" is missing or not an object. The
                    // success branch therefore requires an "info" object, because the reads below
                    // call methods on it directly.
                    JSONObject rows = root.optJSONObject("info");
                    userInfoBean.setName(rows.optString("name"));
                    userInfoBean.setUname(rows.optString("uname"));
                    userInfoBean.setTel(rows.optString("tel"));
                    userInfoBean.setPhoto(rows.optString("photo"));
                } else {
                    // The message goes through the bean's setMmessage setter, named as it stands.
                    userInfoBean.setMmessage(root.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                userInfoBean = null;
            }

        }
        return userInfoBean;
    }

    // 获取商品类型
    public static ArrayList<PdcTypeItemBean> parsePdcType(String json) {
        // Product category tree. The whole text must be a JSON array, not an object. Empty input
        // returns an empty list, and text that is not an array returns null. A failure inside the
        // tree walk also comes back as null from the helper and is returned as is.
        ArrayList<PdcTypeItemBean> list_pdctype = new ArrayList<PdcTypeItemBean>();
        if (!TextUtils.isEmpty(json)) {
            JSONArray root;
            try {
                root = new JSONArray(json);
                // The result of the recursive walk replaces the empty list built above. A null
                // from the helper is passed straight through to the caller.
                list_pdctype = parsePdcTypeItem(root);
            } catch (JSONException e) {
                e.printStackTrace();
                list_pdctype = null;
            }

        }

        return list_pdctype;
    }

    // 商品类型item
    private static ArrayList<PdcTypeItemBean> parsePdcTypeItem(JSONArray root) {
        // Turns one array level into category beans, recursing into "subclass" for each entry
        // whose "num" is above zero. Example: [{"id":"1","num":"2","subclass":[{...},{...}]}]
        // gives one bean whose list holds two child beans. Leaf entries get an empty list rather
        // than null. A JSONException anywhere at this level discards the whole level and returns
        // null.
        ArrayList<PdcTypeItemBean> list_pdctype = new ArrayList<PdcTypeItemBean>();
        try {
            for (int i = 0; i < root.length(); i++) {
                JSONObject json = root.optJSONObject(i);
                PdcTypeItemBean pdcTypeItemBean = new PdcTypeItemBean();
                pdcTypeItemBean.setId(json.optString("id"));
                pdcTypeItemBean.setName(json.optString("name"));
                pdcTypeItemBean.setNum(json.optString("num"));
                pdcTypeItemBean.setImg(json.optString("img"));
                // "num" is read twice: once as a string kept on the bean, and once here as an int
                // to decide recursion. getInt throws when "num" is missing or non-numeric, which
                // aborts this level. Numeric strings work, so "3" becomes 3.
                if (json.getInt("num") > 0) {
                    ArrayList<PdcTypeItemBean> list;
                    // An entry with num > 0 must carry a "subclass" array. optJSONArray returns
                    // null otherwise, and the recursive call reads its length directly.
                    list = parsePdcTypeItem(json.optJSONArray("subclass"));
                    pdcTypeItemBean.setList(list);
                } else {
                    pdcTypeItemBean.setList(new ArrayList<PdcTypeItemBean>());
                }
                list_pdctype.add(pdcTypeItemBean);
            }
        } catch (JSONException e) {
            // The exception is caught at the level where it happens. If a nested call fails, that
            // single parent gets a null child list while its siblings are kept. If the top level
            // fails, parsePdcType receives null.
            e.printStackTrace();
            return null;
        }
        return list_pdctype;
    }

    // 获取新闻类型
    public static ArrayList<NewsTypeItemBean> parseNewsType(String json) {
        // News category tree, parsed exactly like the product category tree. The text must be a
        // JSON array. Empty input gives an empty list, and an unreadable array gives null.
        ArrayList<NewsTypeItemBean> list_newstype = new ArrayList<NewsTypeItemBean>();
        if (!TextUtils.isEmpty(json)) {
            JSONArray root;
            try {
                root = new JSONArray(json);
                list_newstype = parseNewsTypeItem(root);
            } catch (JSONException e) {
                e.printStackTrace();
                list_newstype = null;
            }

        }

        return list_newstype;
    }

    // 获取新闻类型item
    private static ArrayList<NewsTypeItemBean> parseNewsTypeItem(JSONArray root) {
        // Recursive walk over one level of news categories. Each entry with "num" above zero must
        // carry a "subclass" array, which is parsed into its child list. Leaves get an empty list.
        // Any JSONException at this level returns null in place of the whole level.
        ArrayList<NewsTypeItemBean> list_newstype = new ArrayList<NewsTypeItemBean>();
        try {
            for (int i = 0; i < root.length(); i++) {
                JSONObject json = root.optJSONObject(i);
                NewsTypeItemBean newsTypeItemBean = new NewsTypeItemBean();
                newsTypeItemBean.setId(json.optString("id"));
                newsTypeItemBean.setName(json.optString("name"));
                newsTypeItemBean.setNum(json.optString("num"));
                newsTypeItemBean.setImg(json.optString("img"));
                // getInt throws on a missing or non-numeric "num", so entries must carry a numeric
                // value for the tree to be built.
                if (json.getInt("num") > 0) {
                    ArrayList<NewsTypeItemBean> list;
                    list = parseNewsTypeItem(json.optJSONArray("subclass"));
                    newsTypeItemBean.setList(list);
                } else {
                    newsTypeItemBean.setList(new ArrayList<NewsTypeItemBean>());
                }
                list_newstype.add(newsTypeItemBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list_newstype;
    }

    // 获取商品list
    public static PdcListBean parsePdcList(String json) {
        // Product list page. The success test is the reverse of login: only "returns" equal to "0"
        // is a failure. Any other value, including a missing flag read as "", is treated as
        // success and reads count, rows and the "product" array.
        PdcListBean pdcListBean = new PdcListBean();
        // Stays null unless a "product" key is present. A successful response without products
        // therefore leaves the bean's list unset, not empty.
        List<PdcListItemBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject root;
            try {
                root = new JSONObject(json);
                pdcListBean.setReturns(root.optString("returns"));
                // Example: {"returns":"0","message":"m"} stores only "m".
                // {"count":"5","product":[...]} has no flag, so "" is stored as returns and the
                // products are still parsed.
                if (root.optString("returns").equals("0")) {
                    pdcListBean.setMessage(root.optString("message"));
                } else {
                    pdcListBean.setCount(root.optString("count"));
                    pdcListBean.setRows(root.optString("rows"));
                    // When present, "product" must be an array. optJSONArray gives null for any
                    // other type, and the loop reads its length directly.
                    if (root.has("product")) {
                        JSONArray rows = root.optJSONArray("product");
                        list = new ArrayList<PdcListItemBean>();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.optJSONObject(i);
                            PdcListItemBean pdList = new PdcListItemBean();
                            pdList.setId(row.optString("id"));
                            pdList.setName(row.optString("name"));
                            pdList.setImg(row.optString("img"));
                            pdList.setShiyong(row.optString("shiyong"));
                            pdList.setRenqi(row.optString("renqi"));
                            pdList.setPrice(row.optString("price"));
                            pdList.setPrice_yj(row.optString("price_yj"));
                            list.add(pdList);
                        }
                        pdcListBean.setList(list);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                pdcListBean = null;
            }
        }
        return pdcListBean;
    }

    // 获取新闻list
    public static NewsListBean parseNewsList(String json) {
        // News list page. The failure test matches the product list: only "returns" equal to "0"
        // stores the message. Unlike the product list, the items are read from the "array" key,
        // and the count value decides whether they are read at all.
        NewsListBean newsListBean = new NewsListBean();
        List<NewsListItemBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject root;
            try {
                root = new JSONObject(json);
                newsListBean.setReturns(root.optString("returns"));
                if (root.optString("returns").equals("0")) {
                    newsListBean.setMessage(root.optString("message"));
                } else {
                    newsListBean.setCount(root.optString("count"));
                    newsListBean.setRows(root.optString("rows"));
                    // The only gate is the literal string "0". Example: count "0" leaves the list
                    // unset. A missing count reads as "", which is not "0", so "array" is then
                    // required. Any other value requires "array" as well.
                    if (!root.optString("count").equals("0")) {
                        JSONArray rows = root.optJSONArray("array");
                        list = new ArrayList<NewsListItemBean>();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.optJSONObject(i);
                            NewsListItemBean pdList = new NewsListItemBean();
                            pdList.setId(row.optString("id"));
                            pdList.setName(row.optString("name"));
                            pdList.setPhoto(row.optString("photo"));
                            pdList.setTime(row.optString("time"));
                            pdList.setDigest(row.optString("digest"));
                            list.add(pdList);
                        }
                        newsListBean.setList(list);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                newsListBean = null;
            }
        }
        return newsListBean;
    }

    /* 获取商品详细 */
    public static PdcDetailBean parsePdcDetail(String json) {
        // Product detail. After the flag check it copies the scalar fields, then builds four
        // optional structures: wholesale price tiers, photos, a flat spec list and grouped
        // attribute options. An error in any of them, including a bad tier string, turns the whole
        // result into null.
        PdcDetailBean pdcDetailBean = new PdcDetailBean();
        JSONObject root;
        if (!TextUtils.isEmpty(json)) {
            try {
                root = new JSONObject(json);
                pdcDetailBean.setReturns(root.optString("returns"));
                if (root.optString("returns").equals("0")) {
                    pdcDetailBean.setMessage(root.optString("message"));
                } else {
                    pdcDetailBean.setId(root.optString("id"));
                    pdcDetailBean.setName(root.optString("name"));
                    pdcDetailBean.setShiyong(root.optString("shiyong"));
                    pdcDetailBean.setRenqi(root.optString("renqi"));
                    pdcDetailBean.setPrice(root.optString("price"));
                    pdcDetailBean.setPrice_yj(root.optString("price_yj"));
                    // The server key "price_guige" is stored through setGuige_price on the
                    // top-level bean. The per-spec prices below are stored through the same setter
                    // on their own beans.
                    pdcDetailBean.setGuige_price(root.optString("price_guige"));
                    pdcDetailBean.setShoucang(root.optString("shoucang"));
                    pdcDetailBean.setConcent(root.optString("concent"));
                    pdcDetailBean.setPartner_id(root.optString("partner_id"));
                    pdcDetailBean.setPartner_tel(root.optString("partner_tel"));
                    pdcDetailBean.setPost(root.optString("post"));
                    // The tier block is skipped when the key is absent or its string form is
                    // empty. Both checks are needed, because optString returns "" for an absent
                    // key.
                    if (root.has("price_pifa")
                            && !TextUtils.isEmpty(root.optString("price_pifa"))) {
                        String jsonStr = root.optString("price_pifa");
                        // The tiers are read as a string and parsed again. A value that is already
                        // a JSON array also works, because optString gives its JSON text. Each
                        // element must be an object with "num" and "price", since getJSONObject
                        // throws for anything else.
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        List<PdcPCSItemBean> pdcPCSbeans = new ArrayList<PdcPCSItemBean>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            PdcPCSItemBean pBean = new PdcPCSItemBean();
                            pBean.setNum(jsonObject.optString("num"));
                            pBean.setPrice(jsonObject.optString("price"));
                            pdcPCSbeans.add(pBean);
                        }
                        pdcDetailBean.setList_pcs(pdcPCSbeans);
                    }
                    // Photos come as objects with a small "img" and a large "img_big".
                    // "photo_string" must be an array when present, because optJSONArray yields
                    // null otherwise.
                    if (root.has("photo_string")) {
                        JSONArray rows = root.optJSONArray("photo_string");
                        List<PdcDetailBean.PhotoItem> list_photoItems = new ArrayList<PdcDetailBean.PhotoItem>();
                        for (int i = 0; i < rows.length(); i++) {
                            // PhotoItem is an inner class, so each item is created through the
                            // parent bean instance.
                            PdcDetailBean.PhotoItem photoItem = pdcDetailBean.new PhotoItem();
                            JSONObject json_item = rows.optJSONObject(i);
                            photoItem.setImage(json_item.optString("img"));
                            photoItem.setImg_big(json_item.optString("img_big"));
                            list_photoItems.add(photoItem);
                        }
                        pdcDetailBean.setList_photoItems(list_photoItems);
                    }

                    // isNull is true both for a missing key and for a JSON null, so a
                    // "guige_list": null value skips this block. Each spec becomes its own
                    // PdcDetailBean that carries only the guige id, pid, name and price.
                    if (!root.isNull("guige_list") && root.has("guige_list")) {
                        JSONArray gglist = root.optJSONArray("guige_list");
                        List<PdcDetailBean> guige_list = new ArrayList<PdcDetailBean>();
                        // If "guige_list" is a non-array value or an empty array, the loop is
                        // skipped. The parent still gets the empty list and the heading below.
                        if (gglist != null && gglist.length() > 0) {
                            for (int i = 0; i < gglist.length(); i++) {
                                PdcDetailBean pbean = new PdcDetailBean();

                                JSONObject json_item = gglist.optJSONObject(i);

                                String id = json_item.optString("id");

                                String pid = json_item.optString("pid");

                                String name = json_item.optString("name");

                                String price = json_item.optString("price");

                                pbean.setGuige_id(id);
                                pbean.setGuige_pid(pid);
                                pbean.setGuige_name(name);
                                pbean.setGuige_price(price);

                                guige_list.add(pbean);

                            }
                        }
                        // A fixed heading text is stored on the parent bean whenever the spec
                        // block runs, even when the list ends up empty.
                        pdcDetailBean.setGuige_name("规格");
                        pdcDetailBean.setList(guige_list);
                    }

                    // "buff" holds attribute groups, each with an id, a name and an "array" of
                    // options. Every group becomes a title bean, and its options become child
                    // beans. Example: [{"id":"7","name":"n","array":[{"id":"21"},{"id":"22"}]}]
                    // gives one title bean with id "7" and two option beans.
                    if (!root.isNull("buff") && root.has("buff")) {

                        JSONArray arr = root.optJSONArray("buff");

                        List<PdcDetailBean> shuxin_title_list = new ArrayList<PdcDetailBean>();

                        for (int k = 0; k < arr.length(); k++) {

                            PdcDetailBean shuxin_title = new PdcDetailBean();

                            JSONObject json_buff = arr.optJSONObject(k);

                            String equipid = json_buff.optString("id");
                            String equipname = json_buff.optString("name");
                            shuxin_title.setGuige_title_id(equipid);
                            shuxin_title.setGuige_title(equipname);

                            List<PdcDetailBean> shuxin_list = new ArrayList<PdcDetailBean>();
                            // A group without an "array", or with a null one, still gets added.
                            // Its title bean keeps no child list, because setList is only called
                            // inside this branch.
                            if (!json_buff.isNull("array") && json_buff.has("array")) {
                                JSONArray ar = json_buff.optJSONArray("array");
                                for (int j = 0; j < ar.length(); j++) {

                                    PdcDetailBean shuxin = new PdcDetailBean();

                                    String buffid = ar.optJSONObject(j)
                                            .optString("id");
                                    String buffname = ar.optJSONObject(j)
                                            .optString("name");

                                    shuxin.setGuige_id(buffid);
                                    shuxin.setGuige_name(buffname);
                                    // The group id is copied onto every option so an option bean
                                    // can be matched back to its group without keeping the title
                                    // bean. In the example above both options carry "7".
                                    shuxin.setGuige_title_id(json_buff
                                            .optString("id"));
                                    shuxin_list.add(shuxin);

                                }
                                shuxin_title.setList(shuxin_list);
                            }
                            shuxin_title_list.add(shuxin_title);
                        }
                        // The grouped attributes go to list2, separate from the flat spec list
                        // stored with setList.
                        pdcDetailBean.setList2(shuxin_title_list);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                pdcDetailBean = null;
            }
        }
        return pdcDetailBean;
    }

    // 新闻详细
    public static NewsDetailBean parseNewsDetail(String json) {
        // News article. On a "returns" other than "0", the id, name, content and time are copied.
        // On "0" only the message is kept. Empty input gives an unfilled bean, and invalid JSON
        // gives null.
        NewsDetailBean newsDetailBean = new NewsDetailBean();
        JSONObject root;
        if (!TextUtils.isEmpty(json)) {
            try {
                root = new JSONObject(json);
                newsDetailBean.setReturns(root.optString("returns"));
                if (root.optString("returns").equals("0")) {
                    newsDetailBean.setMessage(root.optString("message"));
                } else {
                    newsDetailBean.setId(root.optString("id"));
                    newsDetailBean.setName(root.optString("name"));
                    newsDetailBean.setContent(root.optString("content"));
                    newsDetailBean.setTime(root.optString("time"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                newsDetailBean = null;
            }

        }
        return newsDetailBean;
    }

    // 商品收藏
    public static PdcCollectBean parsePdcCollect(String json) {
        // Result of a product collect action. On success only "returns" is stored.
        PdcCollectBean pdcCollectBean = new PdcCollectBean();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                pdcCollectBean.setReturns(root.optString("returns"));
                // Message and token are read only on failure, so after a successful call both stay
                // unset.
                if (root.optString("returns").equals("0")) {
                    pdcCollectBean.setMessage(root.optString("message"));
                    pdcCollectBean.setToken(root.optString("token"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                pdcCollectBean = null;
            }

        }
        return pdcCollectBean;
    }

    // 获取收藏商品list
    public static PdcCollectListBean parsePdcCollectList(String json) {
        // Collected products. It follows the product list pattern: "0" means failure with a
        // message, and any other flag reads count, rows and an optional "product" array. If
        // "product" is absent the item list stays unset. When present it must be an array.
        PdcCollectListBean pdcCollectListBean = new PdcCollectListBean();
        List<PdcCollectListItemBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject root;
            try {
                root = new JSONObject(json);
                pdcCollectListBean.setReturns(root.optString("returns"));
                if (root.optString("returns").equals("0")) {
                    pdcCollectListBean.setMessage(root.optString("message"));
                } else {
                    pdcCollectListBean.setCount(root.optString("count"));
                    pdcCollectListBean.setRows(root.optString("rows"));
                    if (root.has("product")) {
                        JSONArray rows = root.optJSONArray("product");
                        list = new ArrayList<PdcCollectListItemBean>();
                        for (int i = 0; i < rows.length(); i++) {
                            PdcCollectListItemBean pdcCollectListItemBean = new PdcCollectListItemBean();
                            JSONObject json_c = rows.optJSONObject(i);
                            pdcCollectListItemBean.setId(json_c.optString("id"));
                            pdcCollectListItemBean.setName(json_c
                                    .optString("name"));
                            pdcCollectListItemBean.setImg(json_c
                                    .optString("img"));
                            pdcCollectListItemBean.setShiyong(json_c
                                    .optString("shiyong"));
                            pdcCollectListItemBean.setRenqi(json_c
                                    .optString("renqi"));
                            pdcCollectListItemBean.setPrice(json_c
                                    .optString("price"));
                            // The server key "price_yj" is stored through setYj_price on these
                            // items, while the product list item uses setPrice_yj.
                            pdcCollectListItemBean.setYj_price(json_c
                                    .optString("price_yj"));
                            list.add(pdcCollectListItemBean);
                        }
                        pdcCollectListBean.setList_collectList(list);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                pdcCollectListBean = null;
            }
        }
        return pdcCollectListBean;

    }

    // 商品评论
    public static PdcCommentBean parsePdcComment(String json) {
        // Result of posting a product comment. Only "returns" is kept on success. A "returns" of
        // "0" also stores the message.
        PdcCommentBean pdcCommentBean = new PdcCommentBean();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonoObject = new JSONObject(json);
                pdcCommentBean.setReturns(jsonoObject.optString("returns"));
                if (jsonoObject.optString("returns").equals("0")) {
                    pdcCommentBean.setMessage(jsonoObject.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                pdcCommentBean = null;
            }

        }
        return pdcCommentBean;
    }

    // 新闻评论
    public static NewsCommentBean parseNewsComment(String json) {
        // Result of posting a news comment, parsed the same way as the product comment result.
        NewsCommentBean newsCommentBean = new NewsCommentBean();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonoObject = new JSONObject(json);
                newsCommentBean.setReturns(jsonoObject.optString("returns"));
                if (jsonoObject.optString("returns").equals("0")) {
                    newsCommentBean.setMessage(jsonoObject.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                newsCommentBean = null;
            }

        }
        return newsCommentBean;
    }

    // 得到评论list
    public static PdcCommentListBean parsePdcCommentList(String json) {
        // Product comments page. No "returns" flag is read: count and rows are always copied, and
        // the "array" key is read whenever count is not the literal "0". A response without
        // "count" reads as "", so it requires "array" too.
        PdcCommentListBean pdcCommentListBean = new PdcCommentListBean();
        List<PdcCommentListItemBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject root;
            try {
                root = new JSONObject(json);
                pdcCommentListBean.setCount(root.optString("count"));
                pdcCommentListBean.setRows(root.optString("rows"));
                // For example, count "3" with a three-element "array" gives three items. Count "0"
                // leaves the list unset rather than empty.
                if (!root.optString("count").equals("0")) {

                    JSONArray rows = root.optJSONArray("array");
                    list = new ArrayList<PdcCommentListItemBean>();
                    for (int i = 0; i < rows.length(); i++) {
                        PdcCommentListItemBean pdcCommentListItemBean = new PdcCommentListItemBean();
                        JSONObject row = rows.optJSONObject(i);
                        pdcCommentListItemBean.setId(row.optString("id"));
                        pdcCommentListItemBean.setName(row.optString("name"));
                        pdcCommentListItemBean.setPinglun(row
                                .optString("pinglun"));
                        pdcCommentListItemBean.setNum(row.optString("num"));
                        pdcCommentListItemBean.setTime(row.optString("time"));
                        // The reply text comes from the "reply_content" key and is stored through
                        // setHuifu.
                        pdcCommentListItemBean.setHuifu(row
                                .optString("reply_content"));
                        list.add(pdcCommentListItemBean);
                    }
                    pdcCommentListBean.setList(list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                pdcCommentListBean = null;
            }
        }
        return pdcCommentListBean;
    }

    // 得到新闻评论list
    public static NewsCommentListBean parseNewsCommentList(String json) {
        // News comments page. It has the same shape as the product comments page but no "num"
        // field. It reads no "returns" flag, and "array" is required whenever count is not "0".
        NewsCommentListBean newsCommentListBean = new NewsCommentListBean();
        List<NewsCommentListItemBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject root;
            try {
                root = new JSONObject(json);
                newsCommentListBean.setCount(root.optString("count"));
                newsCommentListBean.setRows(root.optString("rows"));
                if (!root.optString("count").equals("0")) {
                    JSONArray rows = root.optJSONArray("array");
                    list = new ArrayList<NewsCommentListItemBean>();
                    for (int i = 0; i < rows.length(); i++) {
                        NewsCommentListItemBean newsCommentListItemBean = new NewsCommentListItemBean();
                        JSONObject row = rows.optJSONObject(i);
                        newsCommentListItemBean.setId(row.optString("id"));
                        newsCommentListItemBean.setName(row.optString("name"));
                        newsCommentListItemBean.setPinglun(row
                                .optString("pinglun"));
                        newsCommentListItemBean.setTime(row.optString("time"));
                        newsCommentListItemBean.setHuifu(row
                                .optString("reply_content"));
                        list.add(newsCommentListItemBean);
                    }
                    newsCommentListBean.setList(list);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                newsCommentListBean = null;
            }

        }
        return newsCommentListBean;
    }

    // 得到店铺list
    public static ShopListBean parseShopList(String json) {
        // Shop list page. "returns" equal to "0" keeps the message. Otherwise count and rows are
        // stored, and shops are read from "partner" only when count is not "0" and the key exists.
        ShopListBean shopListBean = new ShopListBean();
        List<ShopListItemBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject root;
            try {
                root = new JSONObject(json);
                shopListBean.setReturns(root.optString("returns"));
                if (root.optString("returns").equals("0")) {
                    shopListBean.setMessage(root.optString("message"));
                } else {
                    shopListBean.setCount(root.optString("count"));
                    shopListBean.setRows(root.optString("rows"));
                    // Both gates must pass before the list is set. Example: count "2" without a
                    // "partner" key leaves the list unset, and count "0" skips the key check
                    // entirely.
                    if (!root.optString("count").equals("0")) {
                        if (root.has("partner")) {
                            JSONArray rows = root.optJSONArray("partner");
                            list = new ArrayList<ShopListItemBean>();
                            for (int i = 0; i < rows.length(); i++) {
                                ShopListItemBean shopListItemBean = new ShopListItemBean();
                                JSONObject row = rows.optJSONObject(i);
                                shopListItemBean.setId(row.optString("id"));
                                shopListItemBean.setName(row.optString("name"));
                                shopListItemBean.setLogo(row.optString("logo"));
                                shopListItemBean.setAddress(row
                                        .optString("address"));
                                shopListItemBean.setOperate(row
                                        .optString("operate"));
                                shopListItemBean.setLevel(row
                                        .optString("level"));
                                list.add(shopListItemBean);
                            }
                            shopListBean.setList(list);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                shopListBean = null;
            }
        }
        return shopListBean;
    }

    // 得到店铺详细
    public static ShopDetailBean parseShopDetail(String json) {
        // Shop detail. It copies the flag, then either the message or the contact, location and
        // description fields, plus an optional image array.
        ShopDetailBean shopDetailBean = new ShopDetailBean();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                shopDetailBean.setReturns(jsonObject.optString("returns"));
                if (jsonObject.optString("returns").equals("0")) {
                    shopDetailBean.setMessage(jsonObject.optString("message"));
                } else {
                    shopDetailBean.setId(jsonObject.optString("id"));
                    shopDetailBean.setName(jsonObject.optString("name"));
                    shopDetailBean.setTel(jsonObject.optString("tel"));
                    shopDetailBean.setLogo(jsonObject.optString("logo"));
                    shopDetailBean.setLevel(jsonObject.optString("level"));
                    shopDetailBean.setShoucang(jsonObject.optString("shoucang"));
                    shopDetailBean.setConcent(jsonObject.optString("concent"));
                    shopDetailBean.setOperate(jsonObject.optString("operate"));
                    shopDetailBean.setLocation_x(jsonObject
                            .optString("location_x"));
                    shopDetailBean.setLocation_y(jsonObject
                            .optString("location_y"));
                    shopDetailBean.setUname(jsonObject.optString("uname"));
                    shopDetailBean.setUtel(jsonObject.optString("utel"));
                    shopDetailBean.setNet(jsonObject.optString("net"));
                    shopDetailBean.setAddress(jsonObject.optString("address"));

                    // "img" is an array of objects, each with its own "img" string, flattened here
                    // into a String[]. An empty array leaves the bean's image field unset rather
                    // than storing an empty array.
                    if (jsonObject.has("img")) {
                        JSONArray images = jsonObject.optJSONArray("img");
                        if (images.length() > 0) {
                            String[] img_string = new String[images.length()];
                            for (int i = 0; i < images.length(); i++) {
                                img_string[i] = images.optJSONObject(i)
                                        .optString("img");
                            }
                            shopDetailBean.setImg(img_string);
                        }
                    }
                }
            } catch (JSONException e) {
                // Unlike the other methods, this one does not null the bean on a JSON error.
                // Invalid text returns an unfilled bean, and a later failure returns the fields
                // copied so far.
                e.printStackTrace();
            }

        }
        return shopDetailBean;
    }

    // 获取店铺收藏list
    public static ShopCollectListBean parseShopCollectList(String json) {
        // Collected shops. "returns" equal to "0" keeps the message. Otherwise count and rows are
        // stored, and an optional "partner" array is read. Each shop also carries a uname and tel
        // beyond the fields the shop list reads.
        ShopCollectListBean shopCollectListBean = new ShopCollectListBean();
        List<ShopCollectListItemBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject root;
            try {
                root = new JSONObject(json);
                shopCollectListBean.setReturns(root.optString("returns"));
                if (root.optString("returns").equals("0")) {
                    shopCollectListBean.setMessage(root.optString("message"));
                } else {
                    shopCollectListBean.setCount(root.optString("count"));
                    shopCollectListBean.setRows(root.optString("rows"));
                    if (root.has("partner")) {
                        JSONArray rows = root.optJSONArray("partner");
                        list = new ArrayList<ShopCollectListItemBean>();
                        for (int i = 0; i < rows.length(); i++) {
                            ShopCollectListItemBean shopCollectListItemBean = new ShopCollectListItemBean();
                            JSONObject json_c = rows.optJSONObject(i);
                            shopCollectListItemBean.setId(json_c
                                    .optString("id"));
                            shopCollectListItemBean.setName(json_c
                                    .optString("name"));
                            shopCollectListItemBean.setLogo(json_c
                                    .optString("logo"));
                            shopCollectListItemBean.setAddress(json_c
                                    .optString("address"));
                            shopCollectListItemBean.setOperate(json_c
                                    .optString("operate"));
                            shopCollectListItemBean.setLevel(json_c
                                    .optString("level"));
                            shopCollectListItemBean.setUname(json_c
                                    .optString("uname"));
                            shopCollectListItemBean.setTel(json_c
                                    .optString("tel"));
                            list.add(shopCollectListItemBean);
                        }
                        shopCollectListBean.setList_collectList(list);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                shopCollectListBean = null;
            }

        }
        return shopCollectListBean;

    }

    // 添加收货地址
    public static LogisticsAddressAddBean parseLogisticAddressAdd(String json) {
        // Result of adding a delivery address. "returns" and "message" are both copied whatever
        // the flag says, so a success response may still carry a message.
        LogisticsAddressAddBean logisticsAddressAddBean = new LogisticsAddressAddBean();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                logisticsAddressAddBean.setReturns(jsonObject
                        .optString("returns"));
                logisticsAddressAddBean.setMessage(jsonObject
                        .optString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
                logisticsAddressAddBean = null;
            }
        }
        return logisticsAddressAddBean;
    }

    // 删除收货地址
    public static LogisticsAddressDelBean parseLogisticAddressDel(String json) {
        // Result of deleting a delivery address, with the same handling as adding one: both
        // "returns" and "message" are always copied.
        LogisticsAddressDelBean logisticsAddressDelBean = new LogisticsAddressDelBean();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                logisticsAddressDelBean.setReturns(jsonObject
                        .optString("returns"));
                logisticsAddressDelBean.setMessage(jsonObject
                        .optString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
                logisticsAddressDelBean = null;
            }
        }
        return logisticsAddressDelBean;
    }

    // 获取收货地址list
    public static LogisticsAddressBean parseLogisticAddressList(String json) {
        // Delivery addresses. "0" keeps the message. Any other flag stores count and rows and
        // requires an "address" array.
        LogisticsAddressBean logisticsAddressBean = new LogisticsAddressBean();
        List<LogisticsAddressListItemBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject root;
            try {
                root = new JSONObject(json);
                logisticsAddressBean.setReturns(root.optString("returns"));
                if (root.optString("returns").equals("0")) {
                    logisticsAddressBean.setMessage(root.optString("message"));
                } else {
                    logisticsAddressBean.setCount(root.optString("count"));
                    logisticsAddressBean.setRows(root.optString("rows"));
                    // getJSONArray throws when "address" is missing or not an array. That goes to
                    // the catch below and makes the whole result null, rather than an empty list.
                    JSONArray rows = root.getJSONArray("address");
                    list = new ArrayList<LogisticsAddressListItemBean>();
                    for (int i = 0; i < rows.length(); i++) {
                        LogisticsAddressListItemBean logisticsAddressListItemBean = new LogisticsAddressListItemBean();
                        JSONObject json_item = rows.optJSONObject(i);
                        logisticsAddressListItemBean.setId(json_item
                                .optString("id"));
                        logisticsAddressListItemBean.setName(json_item
                                .optString("name"));
                        logisticsAddressListItemBean.setTel(json_item
                                .optString("tel"));
                        logisticsAddressListItemBean.setAddress(json_item
                                .optString("address"));
                        list.add(logisticsAddressListItemBean);
                    }
                    logisticsAddressBean.setList_itemBeans(list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                logisticsAddressBean = null;
            }

        }

        return logisticsAddressBean;
    }

    // 获取收货地址详细
    public static LogisticsAddressDetailBean parseLogisticAddressDetail(
            String json) {
        // Single delivery address. Beyond the flag, every field is read from the nested "address"
        // object, including the postal code and the region parts sheng, city and quyu.
        LogisticsAddressDetailBean logisticsAddressDetailBean = new LogisticsAddressDetailBean();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject ro = new JSONObject(json);
                logisticsAddressDetailBean.setReturns(ro.optString("returns"));
                if (ro.optString("returns").equals("0")) {
                    logisticsAddressDetailBean
                            .setMessage(ro.optString("message"));
                } else {
                    // On success "address" must be an object. getJSONObject throws otherwise, and
                    // the method then returns null.
                    JSONObject json_item = ro.getJSONObject("address");
                    logisticsAddressDetailBean.setId(json_item.optString("id"));
                    logisticsAddressDetailBean.setName(json_item
                            .optString("name"));
                    logisticsAddressDetailBean
                            .setTel(json_item.optString("tel"));
                    logisticsAddressDetailBean.setCode(json_item
                            .optString("code"));
                    logisticsAddressDetailBean.setSheng(json_item
                            .optString("sheng"));
                    logisticsAddressDetailBean.setCity(json_item
                            .optString("city"));
                    logisticsAddressDetailBean.setQuyu(json_item
                            .optString("quyu"));
                    logisticsAddressDetailBean.setAddress(json_item
                            .optString("address"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                logisticsAddressDetailBean = null;
            }
        }
        return logisticsAddressDetailBean;
    }

    // 加入购物车
    public static AddShoppingCartResultBean parseAddShoppingCart(String json) {
        // Add-to-cart result. On success the "id" value is kept, and on "0" the message.
        AddShoppingCartResultBean addShoppingCartResultBean = new AddShoppingCartResultBean();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                addShoppingCartResultBean.setReturns(root.optString("returns"));
                if (root.optString("returns").equals("0")) {
                    addShoppingCartResultBean
                            .setMessage(root.optString("message"));
                } else {
                    addShoppingCartResultBean.setId(root.optString("id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                addShoppingCartResultBean = null;
            }

        }
        return addShoppingCartResultBean;
    }

    // 获取购物车list
    public static ShoppingCartListBean parseShoppingCartList(String json) {
        // Shopping cart. The response groups lines by shop, and this method flattens them into one
        // list in server order. Example: two shops with two and one lines give three beans, and
        // the first two share their shop name and post.
        ShoppingCartListBean shoppingCartListBean = new ShoppingCartListBean();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonoObject;
            try {
                jsonoObject = new JSONObject(json);
                shoppingCartListBean.setReturns(jsonoObject
                        .optString("returns"));
                // The success branch is checked first here: anything but "0" requires an "array"
                // key, and getJSONArray throws when it is missing. Only "0" stores the message.
                if (!jsonoObject.optString("returns").equals("0")) {
                    List<ShoppingCartListItemBean> list_items = new ArrayList<ShoppingCartListItemBean>();
                    JSONArray json_array = jsonoObject.getJSONArray("array");
                    for (int i = 0; i < json_array.length(); i++) {
                        JSONObject joj = json_array.optJSONObject(i);
                        // Each group must be an object whose "partner" object holds a "list"
                        // array. getJSONArray throws for a missing list, which makes the whole
                        // cart null.
                        JSONObject root = joj.optJSONObject("partner");
                        JSONArray rows = root.getJSONArray("list");
                        for (int j = 0; j < rows.length(); j++) {
                            JSONObject json_item = rows.getJSONObject(j);
                            ShoppingCartListItemBean shoppingCartListItemBean = new ShoppingCartListItemBean();
                            // The shop name and its "post" value are copied onto every line, so
                            // each flat line still knows its group.
                            shoppingCartListItemBean.setPartner(root
                                    .optString("name"));
                            shoppingCartListItemBean.setPostBase(root
                                    .optString("post"));
                            shoppingCartListItemBean.setId(json_item
                                    .optString("id"));
                            shoppingCartListItemBean.setPro_id(json_item
                                    .optString("pro_id"));
                            shoppingCartListItemBean.setNum(json_item
                                    .optString("num"));
                            shoppingCartListItemBean.setName(json_item
                                    .optString("name"));
                            shoppingCartListItemBean.setImg(json_item
                                    .optString("img"));
                            shoppingCartListItemBean.setDel(json_item
                                    .optString("del"));
                            shoppingCartListItemBean.setPrice(json_item
                                    .optString("price"));
                            shoppingCartListItemBean.setGuige(json_item
                                    .optString("guige_name"));
                            shoppingCartListItemBean.setYanse(json_item
                                    .optString("buff"));
                            shoppingCartListItemBean.setChicun(json_item
                                    .optString(""));// 尺寸
                            list_items.add(shoppingCartListItemBean);
                        }
                    }

                    shoppingCartListBean.setList(list_items);
                } else {
                    shoppingCartListBean.setMessage(jsonoObject
                            .optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                shoppingCartListBean = null;
            }
        }
        return shoppingCartListBean;
    }

    // 确认订单 数据显示 list
    public static SureOrderBean parseSureOrderList(String json) {
        // Order confirmation view. On any flag but "0" it reads the line items from "array", the
        // totals, an optional list of delivery options and the default address. An address problem
        // is handled locally, so it does not fail the whole parse.
        SureOrderBean sureOrderBean = new SureOrderBean();
        List<SureOrderListItemBean> list_itemBeans = null;
        JSONObject jsonObject;
        JSONArray jsonArray;
        if (!TextUtils.isEmpty(json)) {
            try {
                jsonObject = new JSONObject(json);
                sureOrderBean.setReturns(jsonObject.optString("returns"));
                if (!jsonObject.optString("returns").equals("0")) {
                    // "array" is required on success. getJSONArray throws when it is missing, and
                    // the method then returns null.
                    jsonArray = jsonObject.getJSONArray("array");
                    list_itemBeans = new ArrayList<SureOrderListItemBean>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json_item = jsonArray.optJSONObject(i);
                        SureOrderListItemBean sureOrderListItemBean = new SureOrderListItemBean();
                        sureOrderListItemBean.setId(json_item.optString("id"));
                        sureOrderListItemBean.setPro_id(json_item
                                .optString("pro_id"));
                        sureOrderListItemBean.setNum(json_item
                                .optString("num"));
                        sureOrderListItemBean.setName(json_item
                                .optString("name"));
                        sureOrderListItemBean.setImg(json_item
                                .optString("img"));
                        sureOrderListItemBean.setPrice(json_item
                                .optString("price"));
                        sureOrderListItemBean.setGuige(json_item
                                .optString("guige_name"));
                        sureOrderListItemBean.setYanse(json_item
                                .optString("buff"));
                        list_itemBeans.add(sureOrderListItemBean);
                    }
                    sureOrderBean.setList(list_itemBeans);
                    // The count, price and post totals are taken as the server sent them; nothing
                    // here adds up the lines.
                    sureOrderBean.setCount(jsonObject.optString("count"));
                    sureOrderBean.setPrice(jsonObject.optString("price"));
                    sureOrderBean.setPost(jsonObject.optString("post"));

                    // post_list
                    if (jsonObject.has("post_list")) {
                        JSONObject json_post;
                        List<PostListItemBean> post_list = new ArrayList<PostListItemBean>();
                        // The same local variable is reused for the options array. That is safe
                        // only because the item loop above has finished with it.
                        jsonArray = jsonObject.getJSONArray("post_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            json_post = jsonArray.getJSONObject(i);

                            PostListItemBean postListItemBean = new PostListItemBean();
                            // Options go through optStringFromJsonObject, so a missing "price_max"
                            // or other key gives "" for that field.
                            postListItemBean.setId(optStringFromJsonObject(
                                    json_post, "id"));
                            postListItemBean.setName(optStringFromJsonObject(
                                    json_post, "name"));
                            postListItemBean.setPrice(optStringFromJsonObject(
                                    json_post, "price"));
                            postListItemBean
                                    .setPrice_max(optStringFromJsonObject(
                                            json_post, "price_max"));
                            post_list.add(postListItemBean);
                        }
                        sureOrderBean.setList_post(post_list);
                    }
                    // The nested try keeps a missing or non-object "address" from reaching the
                    // outer catch. A bad address therefore clears the address fields instead of
                    // nulling the whole order.
                    try {
                        JSONObject json_address = jsonObject
                                .getJSONObject("address");
                        // An empty address object {} passes getJSONObject but leaves the four
                        // address fields unset. That differs from a missing key, which sets them
                        // to "".
                        if (json_address.length() != 0) {
                            sureOrderBean.setAddress_id(json_address
                                    .optString("id"));
                            sureOrderBean.setAddress_name(json_address
                                    .optString("name"));
                            sureOrderBean.setAddress_tel(json_address
                                    .optString("tel"));
                            sureOrderBean.setAddress_address(json_address
                                    .optString("address"));
                        }
                    } catch (Exception e) {
                        // Catching Exception rather than JSONException also covers any runtime
                        // error while reading the address. In every such case the fields end up as
                        // "".
                        sureOrderBean.setAddress_id("");
                        sureOrderBean.setAddress_name("");
                        sureOrderBean.setAddress_tel("");
                        sureOrderBean.setAddress_address("");
                    }
                } else {
                    sureOrderBean.setMessage(jsonObject.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sureOrderBean = null;
            }
        }
        return sureOrderBean;
    }

    // 提交订单
    public static AddOrderBean parseAddOrder(String json) {
        // Order submission result. On success it keeps the price, order id, partner, type and
        // body. The payment credential fields are added only for the "alipay" type.
        AddOrderBean addOrderBean = new AddOrderBean();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                addOrderBean.setReturns(jsonObject.optString("returns"));
                if (jsonObject.optString("returns").equals("0")) {
                    addOrderBean.setMessage(jsonObject.optString("message"));
                } else {
                    addOrderBean.setPrice(jsonObject.optString("price"));
                    addOrderBean.setOrder_id(jsonObject.optString("order_id"));
                    addOrderBean.setPartner(jsonObject.optString("partner"));
                    addOrderBean.setType(jsonObject.optString("type"));
                    addOrderBean.setBody(jsonObject.optString("body"));
                    // Exact string match: for any other payment type the Alipay fields stay unset.
                    if (jsonObject.optString("type").equals("alipay")) {
                        addOrderBean.setAlipay_user(jsonObject
                                .optString("alipay_user"));
                        addOrderBean.setAlipay_pid(jsonObject
                                .optString("alipay_pid"));
                        addOrderBean.setHttp_return(jsonObject
                                .optString("http_return"));
                        addOrderBean.setRsa(jsonObject.optString("rsa"));
                        addOrderBean.setPartner_rsa(jsonObject.optString("partner_rsa"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                addOrderBean = null;
            }

        }
        return addOrderBean;
    }

    // 订单list
    public static MyOrderBean parseMyOrder(String json) {
        // Orders page. On success the item list is always set. It is empty rather than null when
        // the "order" key is missing, because optJSONArray yields null there and the loop is
        // skipped.
        MyOrderBean myOrderBean = new MyOrderBean();
        List<MyOrderListItemBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject root;
            try {
                root = new JSONObject(json);
                Log.e("parseMyOrder", "---parseMyOrder----" + json);
                myOrderBean.setReturns(root.optString("returns"));
                if (root.optString("returns").equals("0")) {
                    myOrderBean.setMessage(root.optString("message"));
                } else {
                    myOrderBean.setCount(root.optString("count"));
                    myOrderBean.setRows(root.optString("rows"));
                    // optJSONArray here, unlike the getJSONArray used elsewhere, makes a missing
                    // "order" key harmless.
                    JSONArray rows = root.optJSONArray("order");
                    list = new ArrayList<MyOrderListItemBean>();
                    if (rows != null) {
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            MyOrderListItemBean myOrderListItemBean = new MyOrderListItemBean();
                            myOrderListItemBean.setId(row.optString("id"));
                            myOrderListItemBean.setTime(row.optString("time"));
                            myOrderListItemBean.setPrice(row.optString("price"));
                            myOrderListItemBean.setDel(row.optString("del"));
                            myOrderListItemBean.setNum(row.optString("num"));
                            myOrderListItemBean.setStatus(optStringFromJsonObject(
                                    row, "status"));
                            myOrderListItemBean.setStatus_id(optStringFromJsonObject(
                                    row, "status_id"));
                            // Each order must carry an "img" array. getJSONArray throws otherwise,
                            // and that nulls the whole page, not just this order.
                            JSONArray imgs = row.getJSONArray("img");
                            if (imgs.length() != 0) {
                                String[] img_string = new String[imgs.length()];
                                for (int j = 0; j < imgs.length(); j++) {
                                    img_string[j] = imgs.optJSONObject(j)
                                            .optString("img");
                                }
                                myOrderListItemBean.setImg(img_string);
                            } else {
                                // An empty image array is stored as null rather than as a
                                // zero-length array, so readers of getImg must check for null.
                                myOrderListItemBean.setImg(null);
                            }
                            list.add(myOrderListItemBean);
                        }
                    }
                    myOrderBean.setList(list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                myOrderBean = null;
            }
        }
        return myOrderBean;
    }

    // 获取单个订单详细
    public static OrderDetailBean parseOrderDetail(String json) {
        // Single order detail. It copies the order header fields, requires a "product" array for
        // the line items, and adds the partner and body only when present. The Alipay credentials
        // are added only for an unpaid Alipay order.
        OrderDetailBean orderDetailBean = new OrderDetailBean();
        ArrayList<OrderDetailPdcItemBean> list_pdc = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject root;
            try {
                root = new JSONObject(json);
                orderDetailBean.setReturns(root.optString("returns"));
                if (root.optString("returns").equals("0")) {
                    orderDetailBean.setMessage(root.optString("message"));
                } else {
                    orderDetailBean.setId(root.optString("id"));
                    orderDetailBean.setTime(root.optString("time"));
                    orderDetailBean.setPrice(root.optString("price"));
                    orderDetailBean.setType(root.optString("type"));
                    orderDetailBean.setRemark(root.optString("remark"));
                    orderDetailBean.setPost(root.optString("post"));
                    orderDetailBean.setPartner_id(root.optString("partner_id"));
                    orderDetailBean.setContact(root.optString("contact"));
                    orderDetailBean.setTel(root.optString("tel"));
                    orderDetailBean.setAddress(root.optString("address"));
                    orderDetailBean.setCode(root.optString("code"));
                    orderDetailBean.setStatus(root.optString("status"));
                    // getJSONArray throws when "product" is missing or not an array, so the order
                    // must carry one. Otherwise the method returns null.
                    JSONArray rows = root.getJSONArray("product");
                    list_pdc = new ArrayList<OrderDetailPdcItemBean>();
                    if (rows != null && rows.length() > 0) {
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject json_item = rows.getJSONObject(i);
                            OrderDetailPdcItemBean orderDetailPdcItemBean = new OrderDetailPdcItemBean();
                            orderDetailPdcItemBean.setId(json_item
                                    .optString("id"));
                            orderDetailPdcItemBean.setName(json_item
                                    .optString("name"));
                            orderDetailPdcItemBean.setPrice(json_item
                                    .optString("price"));
                            orderDetailPdcItemBean.setNum(json_item
                                    .optString("num"));
                            orderDetailPdcItemBean.setBuff(json_item
                                    .optString("buff"));
                            orderDetailPdcItemBean.setImg(json_item
                                    .optString("img"));
                            orderDetailPdcItemBean.setType(json_item
                                    .optString("type"));
                            orderDetailPdcItemBean.setGuige(json_item
                                    .optString("guige_name"));
                            list_pdc.add(orderDetailPdcItemBean);
                        }
                    }
                    orderDetailBean.setList(list_pdc);
                    // The has() checks leave these setters uncalled when a key is absent, so the
                    // bean keeps whatever default it starts with instead of "".
                    if (root.has("partner"))
                        orderDetailBean.setPartner(root.optString("partner"));
                    if (root.has("body"))
                        orderDetailBean.setBody(root.optString("body"));
                    // Both conditions must hold. Example: type "alipay" with status "0" copies the
                    // five credential fields, while status "1" skips them.
                    if (root.optString("type").equals("alipay")
                            && root.optString("status").equals("0")) {
                        orderDetailBean.setAlipay_user(root
                                .optString("alipay_user"));
                        orderDetailBean.setAlipay_pid(root
                                .optString("alipay_pid"));
                        orderDetailBean.setHttp_return(root
                                .optString("http_return"));
                        orderDetailBean.setRsa(root.optString("rsa"));
                        orderDetailBean.setPartner_rsa(root.optString("partner_rsa"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                orderDetailBean = null;
            }
        }
        return orderDetailBean;
    }

    // 关于我们
    public static AboutUsBean parseAboutUs(String json) {
        // About-us page. On success the name and content are copied, and on "0" the message.
        AboutUsBean aboutUsBean = new AboutUsBean();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                aboutUsBean.setReturns(jsonObject.optString("returns"));
                if (jsonObject.optString("returns").equals("0")) {
                    aboutUsBean.setMessage(jsonObject.optString("message"));
                } else {
                    aboutUsBean.setName(jsonObject.optString("name"));
                    aboutUsBean.setContent(jsonObject.optString("content"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                aboutUsBean = null;
            }

        }
        return aboutUsBean;
    }

    /**
     * Home screen. On "returns" equal to "1" it stores the time, then walks the required "json"
     * array of sections. Each section picks one of seven lists by its "type" string. Unknown types
     * are skipped, and a repeated type replaces the earlier list, because the setter is called
     * again.
     */
    public static HomeBean parseHome(String json) {
        HomeBean homeBean = new HomeBean();
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                homeBean.setReturns(jsonObject.optString("returns"));
                // Like login, only "1" is success. Any other flag, including a missing one,
                // returns a bean holding just the returns value.
                if (jsonObject.optString("returns").equals("1")) {
                    homeBean.setTime(jsonObject.optString("time"));
                    // getJSONArray throws when "json" is missing, and the method then returns
                    // null.
                    JSONArray jsonArray = jsonObject.getJSONArray("json");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject joj = jsonArray.optJSONObject(i);
                            // Every branch checks has("type") before comparing. Each element of
                            // "json" must be an object, since its methods are called directly.
                            if (joj.has("type")
                                    && joj.optString("type").contentEquals(
                                            "scroll_ad")) {

                                // 滚动广告
                                List<HomeBean.PosterItemBean> list_poster = new ArrayList<HomeBean.PosterItemBean>();
                                // A section of a known type without "subClass" still stores an
                                // empty list. A type that never appears leaves its list unset.
                                if (joj.has("subClass")) {
                                    JSONArray rows = joj
                                            .getJSONArray("subClass");
                                    for (int j = 0; j < rows.length(); j++) {
                                        JSONObject json_item = rows.getJSONObject(j);
                                        // The item classes for the ad, news, option, product and
                                        // shop sections are inner classes of HomeBean, created
                                        // through the homeBean instance.
                                        HomeBean.PosterItemBean posterItem = homeBean.new PosterItemBean();
                                        posterItem.setTitle(json_item
                                                .optString("title"));
                                        posterItem.setType(json_item
                                                .optString("type"));
                                        posterItem.setId(json_item.optString("id"));
                                        posterItem.setImg(json_item.optString("img"));
                                        list_poster.add(posterItem);
                                    }
                                }
                                homeBean.setList_poster(list_poster);
                            } else if (joj.has("type")
                                    && joj.optString("type").contentEquals(
                                            "new_option")) {

                                // 资讯广播
                                List<HomeBean.NewsItemBean> list_news = new ArrayList<HomeBean.NewsItemBean>();
                                if (joj.has("subClass")) {
                                    JSONArray rows = joj
                                            .getJSONArray("subClass");
                                    for (int j = 0; j < rows.length(); j++) {
                                        JSONObject json_item = rows.getJSONObject(j);
                                        HomeBean.NewsItemBean newsItemBean = homeBean.new NewsItemBean();
                                        newsItemBean.setTitle(json_item
                                                .optString("title"));
                                        // Key and setter both use "coloe" as spelled; renaming
                                        // either side alone would drop the value.
                                        newsItemBean.setColoe(json_item
                                                .optString("coloe"));
                                        newsItemBean.setIcon(json_item
                                                .optString("icon"));
                                        newsItemBean.setId(json_item.optString("id"));
                                        list_news.add(newsItemBean);
                                    }
                                }

                                homeBean.setList_news(list_news);
                            } else if (joj.has("type")
                                    && joj.optString("type").contentEquals(
                                            "option")) {

                                // 首页推荐资讯
                                List<HomeBean.OptionItemBean> list_options = new ArrayList<HomeBean.OptionItemBean>();
                                if (joj.has("subClass")) {
                                    JSONArray rows = joj
                                            .getJSONArray("subClass");
                                    for (int j = 0; j < rows.length(); j++) {
                                        JSONObject json_item = rows.getJSONObject(j);
                                        HomeBean.OptionItemBean optionItemBean = homeBean.new OptionItemBean();
                                        optionItemBean.setTitle(json_item
                                                .optString("title"));
                                        optionItemBean.setDigest(json_item
                                                .optString("digest"));
                                        optionItemBean.setImg(json_item
                                                .optString("img"));
                                        optionItemBean.setId(json_item.optString("id"));
                                        list_options.add(optionItemBean);
                                    }
                                }
                                homeBean.setList_option(list_options);
                            } else if (joj.has("type")
                                    && joj.optString("type").contentEquals(
                                            "product")) {

                                // 推荐商品
                                List<HomeBean.PdcItemBean> list_pdc1 = new ArrayList<HomeBean.PdcItemBean>();
                                // Both "product" and "product2" sections share PdcItemBean and its
                                // fields. They are stored in separate lists, pdc1 and pdc2.
                                if (joj.has("subClass")) {
                                    JSONArray rows = joj
                                            .getJSONArray("subClass");
                                    for (int j = 0; j < rows.length(); j++) {
                                        JSONObject json_item = rows.getJSONObject(j);
                                        HomeBean.PdcItemBean pdcItem = homeBean.new PdcItemBean();
                                        pdcItem.setTitle(json_item
                                                .optString("title"));
                                        pdcItem.setImg(json_item.optString("img"));
                                        pdcItem.setId(json_item.optString("id"));
                                        pdcItem.setImg_bit(json_item
                                                .optString("img_bit"));
                                        pdcItem.setName(json_item.optString("name"));
                                        list_pdc1.add(pdcItem);
                                    }
                                }
                                homeBean.setList_pdc1(list_pdc1);
                            } else if (joj.has("type")
                                    && joj.optString("type").contentEquals(
                                            "product2")) {

                                // 第二个商品位置
                                List<HomeBean.PdcItemBean> list_pdc2 = new ArrayList<HomeBean.PdcItemBean>();
                                // Same item shape as the "product" section, but stored through
                                // setList_pdc2.
                                if (joj.has("subClass")) {
                                    JSONArray rows = joj
                                            .getJSONArray("subClass");
                                    for (int j = 0; j < rows.length(); j++) {
                                        JSONObject json_item = rows.getJSONObject(j);
                                        HomeBean.PdcItemBean pdcItem = homeBean.new PdcItemBean();
                                        pdcItem.setTitle(json_item
                                                .optString("title"));
                                        pdcItem.setImg(json_item.optString("img"));
                                        pdcItem.setId(json_item.optString("id"));
                                        pdcItem.setImg_bit(json_item
                                                .optString("img_bit"));
                                        pdcItem.setName(json_item.optString("name"));
                                        list_pdc2.add(pdcItem);
                                    }
                                }
                                homeBean.setList_pdc2(list_pdc2);
                            } else if (joj.has("type")
                                    && joj.optString("type").contentEquals(
                                            "partner")) {

                                // 店铺
                                List<HomeBean.ShopItemBean> list_shop = new ArrayList<HomeBean.ShopItemBean>();
                                if (joj.has("subClass")) {
                                    JSONArray rows = joj
                                            .getJSONArray("subClass");
                                    for (int j = 0; j < rows.length(); j++) {
                                        JSONObject json_item = rows.getJSONObject(j);
                                        HomeBean.ShopItemBean shopItem = homeBean.new ShopItemBean();
                                        shopItem.setImg(json_item.optString("img"));
                                        shopItem.setId(json_item.optString("id"));
                                        shopItem.setImg_bit(json_item
                                                .optString("img_bit"));
                                        shopItem.setName(json_item.optString("name"));
                                        list_shop.add(shopItem);
                                    }
                                }
                                homeBean.setList_shop(list_shop);
                            } else if (joj.has("type")
                                    && joj.optString("type").contentEquals(
                                            "option_partner")) {
                                // 热点精选
                                List<OptionPartnerItemBean> list_option_partner = new ArrayList<OptionPartnerItemBean>();
                                // This section builds top-level OptionPartnerItemBean objects
                                // rather than a HomeBean inner class, with img, id, digest and
                                // title.
                                if (joj.has("subClass")) {
                                    JSONArray rows = joj
                                            .getJSONArray("subClass");
                                    for (int j = 0; j < rows.length(); j++) {
                                        JSONObject json_item = rows.getJSONObject(j);
                                        OptionPartnerItemBean oBean = new OptionPartnerItemBean();
                                        oBean.setImg(json_item.optString("img"));
                                        oBean.setId(json_item.optString("id"));
                                        oBean.setDigest(json_item.optString("digest"));
                                        oBean.setTitle(json_item.optString("title"));
                                        list_option_partner.add(oBean);
                                    }
                                }
                                homeBean.setList_option_partner(list_option_partner);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException from any section, for example a non-array "subClass", discards
                // the whole home bean and returns null.
                e.printStackTrace();
                homeBean = null;
            }
        }
        return homeBean;
    }
}
