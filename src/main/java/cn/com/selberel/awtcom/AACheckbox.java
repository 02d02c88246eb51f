package cn.com.selberel.awtcom;

import cn.com.selberel.awt.I18NBundle;
import cn.com.selberel.awt.I18NListener;

import javax.swing.JCheckBox;

/**
 * A JCheckBox whose text is a bundle key: shown translated (as given when it is no key) and
 * translated again when the language changes.
 */
public class AACheckbox extends JCheckBox implements I18NListener {

	private static final long serialVersionUID = -2349516780932450519L;

	private String key;

	public AACheckbox() {
		I18NBundle.register(this);
	}

	public AACheckbox(String key) {
		this();
		setText(key);
	}

	@Override
	public void setText(String key) {
		this.key = key;
		super.setText(bd.getString(key));
	}

	public void changeLang() {
		if (key != null) {
			super.setText(bd.getString(key));
		}
	}
}
