/*
 * Holds the home page payload: seven lists covering news buttons, categories, partner categories,
 * two product rows, posters and shops, plus returns and time strings. The list getters hand back
 * the stored list itself, so edits made by a caller show up in the bean. The item types are
 * non-static inner classes, so creating one needs an enclosing HomeBean instance, as in home.new
 * PosterItemBean().
 */
package pts.LianShang.data;

import java.util.List;

/**
 * 首页数据
 */
public class HomeBean {

	/**
	 * Every list is null until its setter runs, not empty.
	 */
	private List<NewsItemBean> list_news;
	private List<OptionItemBean> list_option;
	/**
	 * Unlike the other lists, partner options use the top-level OptionPartnerItemBean, which
	 * exposes its digest and has no img getter.
	 */
	private List<OptionPartnerItemBean> list_option_partner;
	/**
	 * list_pdc1 and list_pdc2 share PdcItemBean, so both product rows carry the same fields.
	 */
	private List<PdcItemBean> list_pdc1;
	private List<PdcItemBean> list_pdc2;
	private List<PosterItemBean> list_poster;
	private List<ShopItemBean> list_shop;
	/**
	 * returns and time are kept as raw text; nothing here parses or checks them.
	 */
	private String returns;
	private String time;

	public List<NewsItemBean> getList_news() {
		return list_news;
	}

	public void setList_news(List<NewsItemBean> list_news) {
		this.list_news = list_news;
	}

	public List<OptionItemBean> getList_option() {
		return list_option;
	}

	public void setList_option(List<OptionItemBean> list_option) {
		this.list_option = list_option;
	}

	public List<OptionPartnerItemBean> getList_option_partner() {
		return list_option_partner;
	}

	public void setList_option_partner(List<OptionPartnerItemBean> list_option_partner) {
		this.list_option_partner = list_option_partner;
	}

	public List<PdcItemBean> getList_pdc1() {
		return list_pdc1;
	}

	public void setList_pdc1(List<PdcItemBean> list_pdc1) {
		this.list_pdc1 = list_pdc1;
	}

	public List<PdcItemBean> getList_pdc2() {
		return list_pdc2;
	}

	public void setList_pdc2(List<PdcItemBean> list_pdc2) {
		this.list_pdc2 = list_pdc2;
	}

	public List<PosterItemBean> getList_poster() {
		return list_poster;
	}

	public void setList_poster(List<PosterItemBean> list_poster) {
		this.list_poster = list_poster;
	}

	public List<ShopItemBean> getList_shop() {
		return list_shop;
	}

	public void setList_shop(List<ShopItemBean> list_shop) {
		this.list_shop = list_shop;
	}

	public String getReturns() {
		return returns;
	}

	public void setReturns(String returns) {
		this.returns = returns;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/** 首页新闻按钮 */
	public class NewsItemBean {

		/**
		 * coloe, icon, id and title are plain strings; both accessors keep the name coloe in that
		 * spelling.
		 */
		private String coloe;
		private String icon;
		private String id;
		private String title;

		public String getColoe() {
			return coloe;
		}

		public void setColoe(String coloe) {
			this.coloe = coloe;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/** 首页分类 */
	public class OptionItemBean {

		/**
		 * digest can be set but has no getter here, unlike OptionPartnerItemBean.
		 */
		private String digest;
		private String id;
		private String img;
		private String title;

		public void setDigest(String digest) {
			this.digest = digest;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/** 今日本地、今日活动的产品 */
	public class PdcItemBean {

		/**
		 * img and img_bit are independent strings; nothing here derives one from the other.
		 */
		private String id;
		private String img;
		private String img_bit;
		private String name;
		private String title;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getImg_bit() {
			return img_bit;
		}

		public void setImg_bit(String img_bit) {
			this.img_bit = img_bit;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/** 首页海报 */
	public class PosterItemBean {

		/**
		 * title can be set but has no getter; type is kept as text, not as a number.
		 */
		private String id;
		private String img;
		private String type;
		private String title;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/** 商户展示 */
	public class ShopItemBean {

		/**
		 * Shares PdcItemBean's id, img and img_bit fields but has no title, and name has only a
		 * setter.
		 */
		private String id;
		private String img;
		private String img_bit;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getImg_bit() {
			return img_bit;
		}

		public void setImg_bit(String img_bit) {
			this.img_bit = img_bit;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
