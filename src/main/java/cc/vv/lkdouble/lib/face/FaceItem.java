/*
 * Holds one emoji cell's text and drawable id; FaceAdapter shows a blank cell when the text is
 * empty.
 */
package cc.vv.lkdouble.lib.face;

/**
 * 表情Item model
 */
public class FaceItem {

	/**
	 * 文本内容
	 */
	private String text;

	/**
	 * 表情资源ID
	 */
	private int resId;

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public void setText(String str) {
		this.text = str;
	}

	public String getText() {
		return text;
	}
}
