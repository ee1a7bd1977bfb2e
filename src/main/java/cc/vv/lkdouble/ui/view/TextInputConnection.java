/*
 * Wraps an input connection so that committed text is converted with EmojiUtils.toText, run
 * through TextEmojiParser, and turned into a spannable by EmojiUtils.toSpannable before it reaches
 * the wrapped connection. Key events pass through unchanged.
 */
package cc.vv.lkdouble.ui.view;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import cc.vv.lkdouble.global.RedPacketApplication;
import cc.vv.lkdouble.lib.face.EmojiUtils;
import cc.vv.lkdouble.lib.face.TextEmojiParser;

public class TextInputConnection extends InputConnectionWrapper {
	public TextInputConnection(InputConnection target, boolean mutable) {
		super(target, mutable);
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {

		String plainText = EmojiUtils.toText(text, RedPacketApplication.getContext());
		String parsedText = TextEmojiParser.getInstance(RedPacketApplication.getContext()).parse(
				plainText);

		return super.commitText(EmojiUtils.toSpannable(RedPacketApplication.getContext(), parsedText),
				newCursorPosition);
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {

		return super.sendKeyEvent(event);
	}
}
