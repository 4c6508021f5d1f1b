/*
 * Supplies spinner rows from a fixed string array, drawing both the closed selection and each
 * drop-down row as the built-in text1 TextView with 24sp gray text. Both overrides reuse
 * convertView when one is passed and otherwise inflate the matching built-in spinner layout.
 */
package com.EvneLia.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ArrAdpt4Spinner extends ArrayAdapter<String> {
	private Context mContext;
	/**
	 * Rows take their text from this array by position, not from the adapter's own list, so every
	 * position must be within its length.
	 */
	private String[] mStringArray;

	public ArrAdpt4Spinner(Context context, String[] strs) {
		super(context, android.R.layout.simple_spinner_item, strs);
		mContext = context;
		mStringArray = strs;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_spinner_dropdown_item, parent,
					false);
		}
		// Both built-in layouts contain a text1 view, which is why one lookup works for reused and
		// new views.
		TextView textView = view.findViewById(android.R.id.text1);
		textView.setText(mStringArray[position]);
		textView.setTextSize(24f);
		textView.setTextColor(Color.GRAY);
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_spinner_item, parent, false);
		}
		TextView textView = view.findViewById(android.R.id.text1);
		textView.setText(mStringArray[position]);
		textView.setTextSize(24f);
		textView.setTextColor(Color.GRAY);
		return view;

	}
}
