package com.briverix.reading.adapter;

import android.content.Context;

import java.util.List;

/**
 * Rows of the publishers (textbook editions) popup on the textbook-tree screens, one text per row,
 * drawn as GradeAdapter draws its rows.
 */
public class PublishAdapter extends GradeAdapter {

	public PublishAdapter(Context context, List<String> list) {
		super(context, list);
	}
}
