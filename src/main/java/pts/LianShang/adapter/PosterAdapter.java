/*
 * Pages a list of poster ImageViews through a ViewPager, where each page object is the ImageView
 * itself, added to the pager and removed from it by position. A tap on a poster reads two view
 * tags, a kind and an id. Depending on the kind, it opens the id as a URL in a viewing app, or
 * starts the product, partner shop or news detail screen with the id passed as the "id" extra.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

import pts.LianShang.pyw2749.NewsDetailActivity;
import pts.LianShang.pyw2749.ProductDetailActivity;
import pts.LianShang.pyw2749.R;
import pts.LianShang.pyw2749.ShopDetailActivity;

public class PosterAdapter extends PagerAdapter {

    /**
     * Held weakly, so the adapter does not keep the Context alive; each click fetches it again
     * with get().
     */
    private WeakReference<Context> wr;

    private List<ImageView> list_poster;

    public PosterAdapter(Context context,List<ImageView> list) {
        wr = new WeakReference<Context>(context);
        list_poster = list;
    }

    @Override
    public int getCount() {
        return list_poster != null ? list_poster.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the same ImageView it adds to
        // the container.
        return (view == object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(list_poster.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(list_poster.get(position));
        // The listener is attached on every instantiation and reads the tags only at click time,
        // so it uses whatever tag values the view holds when tapped.
        list_poster.get(position).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // String.valueOf turns an absent tag into the text "null", which is not empty and
                // matches none of the kinds below, so such a tap does nothing.
                String title= String.valueOf(v.getTag(R.string.tag_title));
                String id=String.valueOf(v.getTag(R.string.tag_id));
                if(!TextUtils.isEmpty(title)){
                if(title.equals("url")){
                  // Any exception from parsing or starting the view intent, such as no app able to
                  // handle it, is caught and the tap is dropped.
                  try {
                    if(!TextUtils.isEmpty(id)){
                  if(id.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.*")){// 已带协议（http、https等）
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
                    wr.get().startActivity(intent); 
                    }
                  else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+id));
                    wr.get().startActivity(intent);
                }
                    }
            } catch (Exception e) {
                 
            }
                }else if(title.equals("product")){
                    if(!TextUtils.isEmpty(id)){
                    Intent intent = new Intent(wr.get(), ProductDetailActivity.class);
                    intent.putExtra("id", id);
                    wr.get().startActivity(intent);
                    }
                }else if(title.equals("partner")){
                    if(!TextUtils.isEmpty(id)){
                    Intent intent = new Intent(wr.get(), ShopDetailActivity.class);
                    intent.putExtra("id", id);
                    wr.get().startActivity(intent);
                    }
                }else if(title.equals("news")){
                    if(!TextUtils.isEmpty(id)){
                    Intent intent = new Intent(wr.get(), NewsDetailActivity.class);
                    intent.putExtra("id", id);
                    wr.get().startActivity(intent);
                    }
                }
               } 
            }
        });
        return list_poster.get(position);
    }

    public View getCurrentView(int pos) {
        // Returns null only when the adapter was built with a null list; a pos outside the list
        // throws.
        return list_poster != null ? list_poster.get(pos) : null;
    }
}
