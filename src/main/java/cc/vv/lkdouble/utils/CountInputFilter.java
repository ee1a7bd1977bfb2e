/*
 * Filters typing into an integer count field tied to a price field. Only digits pass, and a
 * leading 0 is refused. Mode 0 caps the count at 100 and at maxValue divided by price. Mode 1 caps
 * it at 100 and keeps price divided by count at or above 0.01. Each clamp rewrites
 * percentEditText, moves its cursor to the end and drops the typed text.
 */
package cc.vv.lkdouble.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountInputFilter implements InputFilter{
	private static final String ZERO = "0";
	Pattern pattern;
	private double maxValue;
	private EditText priceEditText;
	private EditText percentEditText;
	
	/**
	 * Selects the limits in filter; any value other than 0 or 1 applies only the digit and
	 * leading-zero checks.
	 */
	public int mode = 0;
	
	public CountInputFilter(double maxValue, EditText priceEditText, EditText percentEditText) {
		this.maxValue = maxValue;
		this.priceEditText = priceEditText;
		this.percentEditText = percentEditText;
		pattern = Pattern.compile("([0-9])*");
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String s = source.toString();
		String d = dest.toString();
		
		if(TextUtils.isEmpty(s)) return "";
		
		Matcher matcher = pattern.matcher(source);
		if(!matcher.matches()) return "";
		
		if(ZERO.equals(source) && TextUtils.isEmpty(d)){
			return "";//如果第一个输入的是0，则不允许
		}
		
		String priceStr = priceEditText.getText().toString();
		double price = 0.01;
		if(!TextUtils.isEmpty(priceStr)){
			price = Double.parseDouble(priceStr);
		}
		
		// Candidate totals for typing at the end (dest then source) and at the start (source then
		// dest); dest 12 and source 3 give 123 and 312.
		double vdouble = Double.parseDouble(d+s);
		double vvv = Double.parseDouble(s+d);
		

		if(mode == 0){
			if(maxValue == 0) return "";
			if(maxValue == 0) return "";
			if(TextUtils.isEmpty(priceStr) && (vdouble>100 || vvv > 100)){
				percentEditText.setText("100");
				percentEditText.setSelection(percentEditText.getText().length());
				return "";
			}
			
			// Example: maxValue 10, price 0.5 and a candidate of 25 give 12.5, over the cap, so
			// the field is set to 20.
			if(price*vdouble > maxValue){
				percentEditText.setText((int)(maxValue/price)+"");
				percentEditText.setSelection(percentEditText.getText().length());
				return "";
			}
			if(vdouble>100 || vvv > 100){
				percentEditText.setText("100");
				percentEditText.setSelection(percentEditText.getText().length());
				return "";
			}
		}else if(mode == 1){
			if(TextUtils.isEmpty(priceStr)) {
				if((vdouble>100 ||  vvv > 100)){
					percentEditText.setText("100");
					percentEditText.setSelection(percentEditText.getText().length());
					return "";
				}
				return s;
			}else{
				// Example: price 0.5 and a candidate of 60 give under 0.01 each, so the field is
				// set to (int)(0.5 / 0.01), which is 50; the value written is never above 100.
				if(price/vdouble<0.01){
					if(vdouble<=100){
						if((int)(price/0.01) >= 100){
							percentEditText.setText("100");
						}else{
							percentEditText.setText((int)(price/0.01)+"");
						}
					}else{
						if((int)(price/0.01) >= 100){
							percentEditText.setText("100");
						}else{
							percentEditText.setText((int)(price/0.01)+"");
						}
					}
					percentEditText.setSelection(percentEditText.getText().length());
					return "";
				}
				
				if(vdouble>100){
					percentEditText.setText("100");
					percentEditText.setSelection(percentEditText.getText().length());
					return "";
				}
			}
			
		}
		

		
		// With a plain insertion dstart equals dend, so this returns just the typed text.
		return dest.subSequence(dstart, dend)+s;
	}

}
