/*
 * Lists a slice of ShapeBlurActivity's parallel shape arrays, chosen by the static categoryIndex:
 * category 0 shows the first COMPLEX_SHAPES entries, and any other category shows the rest.
 * Adapter positions are offset by firstShape() to get array indexes. A click passes the shape
 * resource to the TouchImageView through setShape, stores the matching shapeViewID entry in its
 * svgId field and redraws it.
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

// The shapes of the picked category; picking one puts its mask and outline on the image view
public class CustomShapeAdapter extends RecyclerView.Adapter<CustomShapeAdapter.ViewHolder> {
	
	// after ShapeBlurActivity.setCategoryID's reversal the complex category (0) holds shapes 0-15, the simple one the rest
	private static final int COMPLEX_SHAPES = 16;
	
	private final ShapeBlurActivity activity;
	private final RecyclerView recyclerView;
	private final TouchImageView imageView;
	
	public CustomShapeAdapter(ShapeBlurActivity activity, RecyclerView recyclerView, TouchImageView imageView) {
		this.activity = activity;
		this.recyclerView = recyclerView;
		this.imageView = imageView;
	}
	
	static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView image;
		
		ViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView;
		}
	}
	
	private int firstShape() {
		// For example, in category 1, position 2 maps to array index 18.
		return ShapeBlurActivity.categoryIndex == 0 ? 0 : COMPLEX_SHAPES;
	}
	
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The offset is taken when the click happens, so it follows whichever category is
			// current at that moment.
			int index = firstShape() + recyclerView.getChildAdapterPosition(v);
			imageView.setShape(ShapeBlurActivity.shapeID[index]);
			imageView.svgId = ShapeBlurActivity.shapeViewID[index];
			imageView.invalidate();
		}
	};
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.shape_item, parent, false);
		view.setOnClickListener(clickListener);
		return new ViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// shapeButtonID, shapeID and shapeViewID are all read at the same index, so the three
		// arrays must stay aligned.
		holder.image.setImageResource(ShapeBlurActivity.shapeButtonID[firstShape() + position]);
	}
	
	@Override
	public int getItemCount() {
		// Every non-zero category gets the same count, the total minus 16; with 30 buttons that
		// gives 14.
		return ShapeBlurActivity.categoryIndex == 0 ? COMPLEX_SHAPES : ShapeBlurActivity.shapeButtonID.length - COMPLEX_SHAPES;
	}
}
