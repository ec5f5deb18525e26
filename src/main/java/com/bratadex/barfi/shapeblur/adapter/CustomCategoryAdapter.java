/*
 * RecyclerView adapter over ShapeBlurActivity's static category image arrays. A click stores the
 * clicked position in the static categoryIndex, then rebinds every row so only that position shows
 * its selected image. It also tells the activity's shape adapter to rebind, because that adapter
 * reads the same index to choose its range of shapes.
 */
package com.bratadex.barfi.shapeblur.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratadex.barfi.R;
import com.bratadex.barfi.shapeblur.activity.ShapeBlurActivity;
import com.bratadex.barfi.shapeblur.activity.TouchImageView;

// The shape categories; the picked one is shown selected and its shapes fill the shape list
public class CustomCategoryAdapter extends RecyclerView.Adapter<CustomCategoryAdapter.ViewHolder> {
	
	private final ShapeBlurActivity activity;
	private final RecyclerView recyclerView;
	
	public CustomCategoryAdapter(ShapeBlurActivity activity, RecyclerView recyclerView, TouchImageView imageView) {
		this.activity = activity;
		this.recyclerView = recyclerView;
	}
	
	static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView image;
		
		ViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView;
		}
	}
	
	/**
	 * One listener serves every row; it finds the row from the clicked view's adapter position
	 * rather than from a value stored at bind time.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShapeBlurActivity.categoryIndex = recyclerView.getChildAdapterPosition(v);
			notifyDataSetChanged();
			activity.shapeAdapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.category_item, parent, false);
		view.setOnClickListener(clickListener);
		return new ViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// selectedCategoryID is read at the same position as categoryID, so the two arrays must
		// line up index for index.
		if (position == ShapeBlurActivity.categoryIndex)
			holder.image.setImageResource(ShapeBlurActivity.selectedCategoryID[position]);
		else
			holder.image.setImageResource(ShapeBlurActivity.categoryID[position]);
	}
	
	@Override
	public int getItemCount() {
		// The category count comes from categoryID alone.
		return ShapeBlurActivity.categoryID.length;
	}
}
