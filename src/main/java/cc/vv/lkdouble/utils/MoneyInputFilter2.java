/*
 * Applies the same amount format checks as MoneyInputFilter, then caps the amount against a second
 * price field. In mode 0 the amount times price may not exceed maxValue; in mode 1 the amount
 * itself may not. A keystroke that breaks the cap is dropped, and the amount field is rewritten to
 * the highest allowed value as formatted by MoneyUtils.
 */
package cc.vv.lkdouble.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoneyInputFilter2 implements InputFilter{
	private static final int MAX_DECIMALS = 2;
	private static final String ZERO = "0";
	private static final String DOT = ".";
	Pattern pattern;
	private double maxValue;
	private EditText amountEditText;
	private EditText priceEditText;
	
	/**
	 * Chooses the cap in filter; values other than 0 and 1 apply only the format checks.
	 */
	public int mode = 0;
	
	public MoneyInputFilter2(double maxValue, EditText amountEditText,EditText priceEditText) {
		this.maxValue = maxValue;
		this.amountEditText = amountEditText;
		this.priceEditText = priceEditText;
		pattern = Pattern.compile("([0-9]|\\.)*");
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String s = source.toString();
		String d = dest.toString();
		if(TextUtils.isEmpty(s)) return "";
		Matcher matcher = pattern.matcher(source);
		if(d.contains(DOT)){
			if(!matcher.matches()) return "";
			if(s.contains(DOT)){
				return "";//只允许输入一个小数点
			}
			
			//判断小数点位数
			int index = d.indexOf(DOT);
			if (dend - index > MAX_DECIMALS) {
				return dest.subSequence(dstart, dend);
			}
			
		}else{
			if(!matcher.matches()) return "";
			if(DOT.equals(s) && TextUtils.isEmpty(d)){
				return "";//如果第一个输入的是小数点，则不允许
			}
			if(ZERO.equals(d) && !DOT.equals(s)){
				return "";//非小数，第一位是0时不允许继续输入
				
			}
		}
		
		String priceStr = priceEditText.getText().toString();
		// With no price entered a price of 1 is used, so mode 0 then caps the amount itself at
		// maxValue.
		double price = 1;
		if(!TextUtils.isEmpty(priceStr)){
			price = Double.parseDouble(priceStr);
		}
		
		double vdouble = Double.parseDouble(d+s);
		
		if(mode == 0){
			// Example: maxValue 100, price 4 and an amount of 30 give 120, so the field is set to
			// the formatted 25.
			if(vdouble*price > maxValue) {
				amountEditText.setText(MoneyUtils.formatMoney(maxValue/price));
				amountEditText.setSelection(amountEditText.getText().length());
				return "";
			}
		}else if(mode == 1){
			if(vdouble > maxValue) {
				amountEditText.setText(MoneyUtils.formatMoney(maxValue));
				amountEditText.setSelection(amountEditText.getText().length());
				return "";
			}
		}
		

		
		return dest.subSequence(dstart, dend)+s;
	}

}
