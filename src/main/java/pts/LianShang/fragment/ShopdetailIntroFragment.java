/*
 * Shows a shop's introduction: an optional banner image whose height is derived from the screen
 * width, and HTML content in a WebView. Both values come from the fragment arguments "banner" and
 * "content", read in onActivityCreated once the views and WebView settings are ready.
 */
package pts.LianShang.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pts.LianShang.pyw2749.R;
import pts.LianShang.util.StringUtils;

public class ShopdetailIntroFragment extends BaseFragment {

	private ImageView image_banner;
	private TextView tv_content;

	private DisplayMetrics displayMetrics;
	private ImageLoader imageLoader;
	/**
	 * Holds the full screen width in pixels, despite its name.
	 */
	private int dpwidth;
	private WebView webview;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.subfragment_shopdetail_intro, null);
	    return view;
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels;
		
		image_banner = (ImageView) getView().findViewById(R.id.image_shopdetail_intro_banner);
		
		//banner的高
		ViewGroup.LayoutParams params = image_banner.getLayoutParams();
		// Integer arithmetic, multiplying before dividing: a 1080 px screen gives
		// (1080-20)*120/320 = 127200/320 = 397.
		params.height = (dpwidth-20)* 120/320;//按照320:120的比率
		
		webview = (WebView) getView().findViewById(R.id.webview_shopdetail_intro_content);
		//禁用获取焦点
		webview.setFocusable(false);
		webview.setFocusableInTouchMode(false);
		//设置WebView属性，能够执行Javascript脚本   
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");    
		
		//设置显示内容
		addData(getArguments().getString("banner"), getArguments().getString("content"));
    }
	
	/**
	 * An empty banner hides the image view. Empty content leaves the WebView blank.
	 */
	public void addData(String banner, String content){
		if(!TextUtils.isEmpty(banner)){
			imageLoader.displayImage(banner, image_banner);
		}else{
			image_banner.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(content)){
			StringBuffer str = new StringBuffer();
			// Wraps the content in a page that scales images to full width and lets long words
			// break, with 12px padding.
			str.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><head>")
			   .append("<style type=\"text/css\">img{height:auto;width:auto\\9;width:100%;}</style>")		
			   .append("</head><body><p style=\"word-break:break-all; padding:12px;\">")
			   .append(content)
			   .append("</p></body></html>");	
			// Empty base and history URLs; the encoding passed here matches the charset declared
			// in the page.
			webview.loadDataWithBaseURL("", str.toString(), "text/html", "UTF-8", "");
		}
	}
}
