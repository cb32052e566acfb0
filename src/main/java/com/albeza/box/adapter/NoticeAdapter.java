package com.albeza.box.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.div.android.adapter.ABBaseAdapter;
import com.div.android.adapter.ABViewHolder;
import com.div.android.imageloader.ImageLoaderUtils;
import com.div.android.log.LogUtils;
import com.div.android.util.ABAppUtil;
import com.div.android.util.ABPixelUtil;
import com.div.android.util.ScreenSwitch;
import com.albeza.box.app.R;
import com.albeza.box.app.WebViewActivity;
import com.albeza.box.bean.Notice;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.XMLReader;

/**
 * 公告列表适配器
 */
public class NoticeAdapter extends ABBaseAdapter<Notice> implements Filterable{

	private static final int MODEL_0 = 0;// 文字广播
	private static final int MODEL_1 = 1;// 图片广播

	private LayoutInflater inflater = null;
	String filterStr = null;
	
	/**
	 * Unfiltered source for the filter. The addAll override keeps it in step with the displayed
	 * list.
	 */
	List<Notice> alllist = new ArrayList<>();

	/**
	 * Images of text notices by address, loaded off the UI thread; null while one is loading.
	 */
	Map<String, Bitmap> images = new HashMap<String, Bitmap>();

	public NoticeAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(mContext);	}
	
	/**
	 * Both lists must be fed here. setList from the filter touches only the displayed list.
	 */
	@Override
	public void addAll(List<Notice> list) {
		super.addAll(list);
		alllist.addAll(list);
	}

	/**
	 * There is no single layout. getView builds both row types itself, so convert stays empty.
	 */
	@Override
	public int getLayoutId() {
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A notice with no link is type 0 (text body). Any link makes it type 1 (image with a
		// "more" button). Values must stay below getViewTypeCount().
		return TextUtils.isEmpty(getItem(position).getLink()) ? MODEL_0 : MODEL_1;
	}

	@Override
	public void convert(ABViewHolder holder, Notice model) {
	}
	
	@Override
	public View getView(int position,  View convertView, ViewGroup parent) {
		final Notice notice = getItem(position);
		Holder1 holder1;
		Holder2 holder2;
		// A fresh view is inflated on every call, and convertView is not reused.
		switch (getItemViewType(position)) {
		case MODEL_0:
			holder1 = new Holder1();
			convertView = inflater.inflate(R.layout.item_notice, null);
			holder1.tv_notice_title = convertView.findViewById(R.id.tv_notice_title);
			holder1.tv_notice_time= convertView.findViewById(R.id.tv_notice_time);
			holder1.tv_notice_text = convertView.findViewById(R.id.tv_notice_text);
			// With no active filter the title is plain. Otherwise the first occurrence of
			// filterStr is highlighted.
			if(TextUtils.isEmpty(filterStr)){
				holder1.tv_notice_title.setText(notice.getNoticeTitle());
			}else{
				String title = notice.getNoticeTitle();
				// Title "系统维护通知" with "维护" gives start 2, end 4. A row added by a page that
				// arrived during the search may lack filterStr (start -1); setSpannable leaves it plain.
				int start = title.indexOf(filterStr);
				int end = start + filterStr.length();
				setSpannable(title,start,end,holder1.tv_notice_title);
			}
			holder1.tv_notice_time.setText(notice.getCreateTime());
			Html.ImageGetter imgGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					LogUtils.d(notice.getNoticeTitle()+"-------"+source);
					Drawable drawable = null;
					// The image loads in the background; until it is in, an empty drawable holds
					// its place, and the rows are bound again once it has arrived.
					if (!images.containsKey(source)) {
						images.put(source, null);
						ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								images.put(imageUri, loadedImage);
								notifyDataSetChanged();
							}
						});
					}
					drawable = new BitmapDrawable(images.get(source));
					// Images fill the screen width minus 50dp at a 4:3 ratio. A 1080px screen at
					// 3x density gives w = 1080 - 150 = 930 and height 697.
					int w= ABAppUtil.getDeviceWidth(mContext)-ABPixelUtil.dp2px(50);
					drawable.setBounds(1, 1, w, (int) (w *0.75));
					return drawable;
				}
			};
			  // An empty handler means unknown tags get no special treatment.
			  Html.TagHandler tagHandler = new Html.TagHandler() {
			   @Override
			   public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
			   }
			  };
			  holder1.tv_notice_text.setText(Html.fromHtml(notice.getNoticeContent(), imgGetter, tagHandler));
			break;
		case MODEL_1:
			holder2 = new Holder2();
			convertView = inflater.inflate(R.layout.item_notice1, null);
			holder2.tv_notice_title = convertView.findViewById(R.id.tv_notice_title);
			holder2.tv_notice_time= convertView.findViewById(R.id.tv_notice_time);
			holder2.tv_notice_more= convertView.findViewById(R.id.tv_notice_more);
			holder2.iv_notice_img= convertView.findViewById(R.id.iv_notice_img);
			if(TextUtils.isEmpty(filterStr)){
				holder2.tv_notice_title.setText(notice.getNoticeTitle());
			}else{
				String title = notice.getNoticeTitle();
				int start = title.indexOf(filterStr);
				int end = start + filterStr.length();
				setSpannable(title,start,end,holder2.tv_notice_title);
			}
			holder2.tv_notice_time.setText(notice.getCreateTime());
			ImageLoaderUtils.loadBitmap(notice.getNoticeImg(), holder2.iv_notice_img);
			holder2.tv_notice_more.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// WebViewActivity reads the keys "title" and "url".
					Bundle bundle = new Bundle();
					bundle.putString("title", notice.getNoticeTitle());
					String url = notice.getLink();
					bundle.putString("url", url);
					ScreenSwitch.switchActivity(mContext,WebViewActivity.class,bundle);
				}
			});
			break;
		default:
			break;
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				List<Notice> c_list = new ArrayList<Notice>();
				if(TextUtils.isEmpty(constraint)){
					c_list.addAll(alllist);  //filter为空或者为""，添加进自己定义的存储filter对象的列表中
				}else{
					for(Notice p : alllist){
						String filterType = p.getNoticeTitle();
						if(filterType.contains(constraint.toString())){
							c_list.add(p);
						}
					}
				}
				filterResults.values = c_list;
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Set on the UI thread together with the list, so no row still shown from the
				// previous search is bound with the new text. An empty search turns highlighting
				// off.
				filterStr = TextUtils.isEmpty(constraint) ? null : constraint.toString();
				setList(((List<Notice>)results.values));
				notifyDataSetChanged();
			}
			
		};
		return filter;
	}
	
	private void setSpannable(String str,int start,int end,TextView textView){
		SpannableStringBuilder style=new SpannableStringBuilder(str);       
		// The background span covers [start, end) of the title; a title without the text stays plain.
		if (start >= 0) {
			style.setSpan(new BackgroundColorSpan(mContext.getResources().getColor(R.color.huangse)),start,end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);    
		}
		textView.setText(style);
	}

	/**
	 * Views of item_notice (text notice).
	 */
	public static class Holder1 {
		public TextView tv_notice_title;
		public TextView tv_notice_time;
		public TextView tv_notice_text;
	}
	
	/**
	 * Views of item_notice1 (image notice with a link).
	 */
	public static class Holder2 {
		public TextView tv_notice_title;
		public TextView tv_notice_time;
		public TextView tv_notice_more;
		public ImageView iv_notice_img;
	}
}
