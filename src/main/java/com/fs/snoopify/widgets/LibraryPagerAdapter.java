package com.fs.snoopify.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fs.snoopify.R;
import com.fs.snoopify.model.StickerPackage;

import java.util.ArrayList;

/**
 * The sticker pager: each page shows the stickers of its two packs. A sticker of a paid pack is
 * handed to the listener; an unpaid pack shows its unlock button, tagged with the product id.
 */
public class LibraryPagerAdapter extends PagerAdapter {

	public interface OnStickerClickListener {
		void onStickerClick(StickerPackage sp, int stickerIndex);

		void onBuyStickerPackage(StickerPackage sp);
	}

	private final Context context;
	private final ArrayList<StickerPackagePage> pages;
	private final OnStickerClickListener listener;

	public LibraryPagerAdapter(Context context, ArrayList<StickerPackagePage> pages, OnStickerClickListener listener) {
		this.context = context;
		this.pages = pages;
		this.listener = listener;
	}

	/** The pack with this product id, or null. */
	public StickerPackage findItemWithId(String productId) {
		for (StickerPackagePage page : pages) {
			for (StickerPackage pack : new StickerPackage[] { page.getPack1(), page.getPack2() }) {
				if (pack != null && pack.getProductId().equals(productId)) {
					return pack;
				}
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(context).inflate(R.layout.sticker_page_layout, container, false);
		StickerPackagePage item = pages.get(position);
		bindPack(item.getPack1(), (GridView) page.findViewById(R.id.stickerPackGridView1),
				page.findViewById(R.id.stickerPack1UnblockBtn));
		bindPack(item.getPack2(), (GridView) page.findViewById(R.id.stickerPackGridView2),
				page.findViewById(R.id.stickerPack2UnblockBtn));
		container.addView(page);
		return page;
	}

	private void bindPack(final StickerPackage pack, GridView grid, View unlock) {
		if (pack == null) {
			grid.setVisibility(View.INVISIBLE);
			unlock.setVisibility(View.INVISIBLE);
			return;
		}
		grid.setAdapter(new StickerGridAdapter(pack));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (pack.isPaid()) {
					listener.onStickerClick(pack, position);
				}
			}
		});
		unlock.setTag(pack.getProductId());
		unlock.setVisibility(pack.isPaid() ? View.INVISIBLE : View.VISIBLE);
		unlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onBuyStickerPackage(pack);
			}
		});
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Pages are made anew on notifyDataSetChanged, so a pack's new state shows. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	private class StickerGridAdapter extends BaseAdapter {
		private final StickerPackage pack;

		StickerGridAdapter(StickerPackage pack) {
			this.pack = pack;
		}

		@Override
		public int getCount() {
			return pack.getNumberOfStickers();
		}

		@Override
		public Object getItem(int position) {
			return pack.getImagePrefix() + (position + 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
			image.setAdjustViewBounds(true);
			image.setImageResource(context.getResources().getIdentifier((String) getItem(position), "drawable",
					context.getPackageName()));
			return image;
		}
	}
}
