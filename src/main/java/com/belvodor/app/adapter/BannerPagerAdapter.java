/*
 * Looping pager of product banners. While there are banners, it reports 5000 pages and maps each
 * page to a banner by position modulo the list size, creating a new ImageView for each page.
 * Tapping a banner opens DetailsActivity with a ProductB that carries only the banner's product
 * number, read back from the view tag.
 */
package com.belvodor.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.activity.CoreActivity;
import com.app.activity.DetailsActivity;
import com.app.model.protocol.bean.BannersB;
import com.app.model.protocol.bean.ProductB;
import com.app.presenter.ImagePresenter;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

	private CoreActivity activity;
	private List<BannersB> banners = new ArrayList<BannersB>();
	private ImagePresenter imageLoader;

	public BannerPagerAdapter(CoreActivity activity) {
		this.activity = activity;
		imageLoader = new ImagePresenter(-1);
	}

	public void setBanners(List<BannersB> banners) {
		this.banners = banners;
		notifyDataSetChanged();
	}

	public List<BannersB> getBanners() {
		return banners;
	}

	@Override
	public int getCount() {
		// An empty list reports 0 pages, so instantiateItem is not asked for a page and never
		// takes a modulo by zero; the list itself must not be null.
		return banners.size() == 0 ? 0 : 5000;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with 3 banners, position 4 shows banner 1 and position 3 wraps back to
		// banner 0.
		final int index = position % banners.size();
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageLoader.displayImage(banners.get(index).getImage_url(), imageView);
		imageView.setTag(banners.get(index).getProduct_no());
		imageView.setOnClickListener(itemClickListener);
		container.addView(imageView);
		return imageView;
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ProductB product = new ProductB();
			product.setProduct_no((String) v.getTag());
			activity.goTo(DetailsActivity.class, product);
		}
	};
}
