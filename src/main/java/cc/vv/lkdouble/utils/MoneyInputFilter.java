/*
 * Filters a money amount field: digits and one dot, at most two decimals, no leading dot, and no
 * digit after a lone leading 0. If appending would exceed maxValue, the field is rewritten to the
 * formatted maximum and the typed text is dropped.
 */
package cc.vv.lkdouble.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoneyInputFilter implements InputFilter{
	private static final int MAX_DECIMALS = 2;
	private static final String ZERO = "0";
	private static final String DOT = ".";
	Pattern pattern;
	private double maxValue;
	private EditText editText;
	
	public MoneyInputFilter(double maxValue, EditText editText) {
		this.maxValue = maxValue;
		this.editText = editText;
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
			// Counts decimals at the insertion point: with 3.14 and the cursor at the end, dend is
			// 4 and the dot is at 1, so a third decimal is refused by returning the replaced range
			// unchanged.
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
		
		// Assumes the text is appended: with maxValue 50, dest 5 and source 1 give 51, so the
		// field is set to the formatted 50.
		if(Double.parseDouble(d+s) > maxValue) {
			editText.setText(MoneyUtils.formatMoney(maxValue));
			editText.setSelection(editText.getText().length());
			return "";
		}
		
		return dest.subSequence(dstart, dend)+s;
	}

}
