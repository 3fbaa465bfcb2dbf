package pts.LianShang.data;

import java.util.ArrayList;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 产品分类（可含下级产品分类）
 */
public class PdcTypeItemBean implements Parcelable {

	private String id;
	private String name;
	private String num;
	private String img;
	/**
	 * Children are the same type, so parceling recurses through the whole tree.
	 */
	private ArrayList<PdcTypeItemBean> list;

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

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public ArrayList<PdcTypeItemBean> getList() {
		return list;
	}

	public void setList(ArrayList<PdcTypeItemBean> list) {
		this.list = list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel exactly, or the fields
		// shift.
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(num);
		dest.writeString(img);
		// A null list is written as a marker and read back as null by createTypedArrayList.
		dest.writeTypedList(list);
	}

	public static final Parcelable.Creator<PdcTypeItemBean> CREATOR = new Parcelable.Creator<PdcTypeItemBean>() {

		@Override
		public PdcTypeItemBean createFromParcel(Parcel source) {
			PdcTypeItemBean bean = new PdcTypeItemBean();
			bean.id = source.readString();
			bean.name = source.readString();
			bean.num = source.readString();
			bean.img = source.readString();
			bean.list = source.createTypedArrayList(CREATOR);
			return bean;
		}

		@Override
		public PdcTypeItemBean[] newArray(int size) {
			return new PdcTypeItemBean[size];
		}
	};
}
