/*
 * Shows a list of product subtypes passed in as a parcelable list. Tapping an item with children
 * opens another instance of this same activity with those children. Tapping a leaf item opens
 * ProductListActivity for that item's id, so nested types are browsed one level per screen.
 */
package pts.LianShang.pyw2749;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;

import pts.LianShang.adapter.TypeListAdapter;
import pts.LianShang.control.ActivityManager;
import pts.LianShang.data.PdcTypeItemBean;

public class ProductTypeListAcitivty extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "ProductTypeListAcitivty";
	private ImageView image_back;
	private TextView tv_title;
	private ListView listView;
	private RelativeLayout relative_type_title;
	private TypeListAdapter typeListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_type);
		relative_type_title = (RelativeLayout) findViewById(R.id.relative_type_title);
		ActivityManager.getInstance().addActivity(this);
		image_back = (ImageView) findViewById(R.id.image_back);
		tv_title = (TextView) findViewById(R.id.tv_product_type_title);
		listView = (ListView) findViewById(R.id.listview_type);
		image_back.setOnClickListener(this);
		Intent intent = getIntent();
		ArrayList<PdcTypeItemBean> list = intent
				.getParcelableArrayListExtra("subtypelist");
		tv_title.setText(intent.getStringExtra("title"));
		// themeChange colors relative_type_title, so it runs after that view is found.
		themeChange();
		typeListAdapter = new TypeListAdapter(this, list);
		listView.setAdapter(typeListAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
	}

	@Override
	public void themeChange() {

		super.themeChange();

		relative_type_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (typeListAdapter != null) {
			PdcTypeItemBean pdcTypeItemBean = (PdcTypeItemBean) typeListAdapter
					.getItem(position);
			// getNum is parsed as the child count; a non-numeric value makes Integer.valueOf
			// throw.
			if (Integer.valueOf(pdcTypeItemBean.getNum()) > 0) {
				Intent intent = new Intent(ProductTypeListAcitivty.this,
						ProductTypeListAcitivty.class);
				ArrayList<PdcTypeItemBean> list = pdcTypeItemBean.getList();
				// The child list becomes the "subtypelist" extra that onCreate of the new instance
				// reads.
				intent.putParcelableArrayListExtra("subtypelist", list);
				intent.putExtra("title", pdcTypeItemBean.getName());
				startActivity(intent);
			} else {
				Intent intent = new Intent(ProductTypeListAcitivty.this,
						ProductListActivity.class);
				intent.putExtra("title", pdcTypeItemBean.getName());
				// ProductListActivity reads this with getStringExtra("id") and uses it as the tid
				// and as a number for search.
				intent.putExtra("id", pdcTypeItemBean.getId());
				startActivity(intent);
			}
		}
		
	}

}
