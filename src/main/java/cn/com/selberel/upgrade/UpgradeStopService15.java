package cn.com.selberel.upgrade;

/**
 * The window StopService15 shows while it stops the service for the upgrade.
 */
public class UpgradeStopService15 extends UpgradeStopService {

	private static final long serialVersionUID = -5127309318450266112L;

	public UpgradeStopService15() {
		super("message.upgradeStopping");
	}
}
