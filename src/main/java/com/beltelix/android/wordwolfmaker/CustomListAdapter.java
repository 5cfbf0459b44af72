/*
 * Turns parallel arrays into list rows: for each position it inflates the mylist layout and shows
 * a 1-based rank with the name, an icon picked by imgid, and a line of score, play count and like
 * count, with both texts auto-fitted.
 */
package com.beltelix.android.wordwolfmaker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import me.grantland.widget.AutofitHelper;

public class CustomListAdapter extends ArrayAdapter<String>{

	private final Activity context;
	private final String[] name;
	private final long[] score;
	private final long[] played;
	private final long[] goods;
	private final int[] imgid;
	private final int kind;
	/**
	 * The name array sets the row count, so score, played, goods and imgid each need at least
	 * name.length entries in the same order.
	 */
	public CustomListAdapter(Activity context, String[] name, long[] score, long[] played, long[] goods, int[] imgid, int kind) {
		super(context, R.layout.mylist, name);
		this.context=context;
		this.name=name;
		this.score=score;
		this.played=played;
		this.goods=goods;
		this.imgid=imgid;
		this.kind=kind;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater=context.getLayoutInflater();
		View rowView=inflater.inflate(R.layout.mylist, null,true);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.item);

		ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
		TextView extratxt = (TextView) rowView.findViewById(R.id.textView1);

		
		// Ranks start at 1, so position 0 shows 1位 before the name.
		txtTitle.setText((position+1)+"位: "+name[position]);
		// Joining with an empty string turns a null entry into the text null, so null names, and
		// the literal name null, show as ???.
		if((""+name[position]).equals("null")){
			txtTitle.setText((position+1)+"位:???");
			
		}
		// Any imgid other than 0, 1 or 2 keeps whatever image the layout sets.
		if(imgid[position]==0){
			imageView.setImageResource(R.drawable.person2);
		}else if(imgid[position]==1){
			imageView.setImageResource(R.drawable.shares);
		}else if(imgid[position]==2){
			imageView.setImageResource(R.drawable.youtube);
		}
		extratxt.setText("スコア:"+score[position] +"/総プレイ回数:"+played[position] +"回/総高評価数"+goods[position]+"回");



		
		AutofitHelper.create(txtTitle);
		AutofitHelper.create(extratxt);

		return rowView;

	}

}
