package cn.com.selberel.awtcom;

import cn.com.selberel.awt.I18NBundle;
import cn.com.selberel.awt.I18NListener;

import javax.swing.JTextField;

/**
 * A JTextField whose text, when set to a bundle key, is shown translated (as given when it is no
 * key) and translated again when the language changes, unless the user has edited it since.
 */
public class AATextField extends JTextField implements I18NListener {

	private static final long serialVersionUID = -6412503969718237065L;

	private String key;

	private String shown;

	public AATextField() {
		I18NBundle.register(this);
	}

	@Override
	public void setText(String key) {
		this.key = key;
		shown = bd.getString(key);
		super.setText(shown);
	}

	public void changeLang() {
		if (key != null && getText().equals(shown)) {
			setText(key);
		}
	}
}
