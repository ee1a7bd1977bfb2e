/*
 * An `EditText` that wraps its input connection in `TextInputConnection` and takes over the paste
 * action. On paste, clipboard text has its emoji turned into text codes, is parsed by
 * `TextEmojiParser`, is rebuilt as emoji spans, and is both written back to the clipboard and
 * appended to the field.
 */
package cc.vv.lkdouble.ui.view;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import cc.vv.lkdouble.lib.face.EmojiUtils;
import cc.vv.lkdouble.lib.face.TextEmojiParser;

public class LKEditText extends EditText {

	private Context context;
	public LKEditText(Context context) {
		super(context);
		this.context = context;
	}

	public LKEditText(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
	}

	public LKEditText(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		this.context = context;
	}

	private static final int PASTE_ACTION_ID = android.R.id.paste;

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// The connection from `EditText` is wrapped, not replaced, so `TextInputConnection` sits
		// between the keyboard and the field.
		InputConnection ic = super.onCreateInputConnection(outAttrs);
		return new TextInputConnection(ic, false);
	}

	/**
	 * A paste appends at the end rather than replacing the selection. It returns false without
	 * calling the parent, so the default paste never runs; every other menu action goes to the
	 * parent.
	 */
	@Override
	public boolean onTextContextMenuItem(int id) {
		// 粘贴动作，将剪贴板中的emoji转换后再追加
		if (id == PASTE_ACTION_ID) {
			ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			String text = EmojiUtils.toText(cmb.getText(), getContext());

			String newTxt = TextEmojiParser.getInstance(context).parse(text);
            
			SpannableString spannable = EmojiUtils.toSpannable(context,
					newTxt);
			// The clipboard is overwritten with the converted spannable, so a later paste
			// elsewhere gets the processed form.
			cmb.setText(spannable);
			this.append(spannable);

			return false;
		} else {
			return super.onTextContextMenuItem(id);
		}
	}
}
