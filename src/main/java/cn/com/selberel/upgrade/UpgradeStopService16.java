package cn.com.selberel.upgrade;

/**
 * The window StopService16 shows while it stops the service for the upgrade.
 */
public class UpgradeStopService16 extends UpgradeStopService {

	private static final long serialVersionUID = 7761230488921563041L;

	public UpgradeStopService16() {
		super("message.upgradeStopping");
	}
}
