package cn.com.selberel.awt;

/**
 * Implemented by everything that shows bundle texts. bd is the one shared bundle; changeLang is
 * called on each registered component after the language was switched.
 */
public interface I18NListener {

	I18NBundle bd = I18NBundle.getInstance();

	void changeLang();
}
