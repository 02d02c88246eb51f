/*
 * The full configuration window: all that ConfigFrame15 shows, plus the web protocol (HTTP or
 * HTTPS), an OK button and, on Windows, the start-up mode of the monitor and whether Exit stops
 * it; elsewhere the last box keeps the floating panel on top. Apply stores them (ConfigFrame).
 */
package cn.com.selberel.view;

import cn.com.selberel.awtcom.AAButton;
import cn.com.selberel.awtcom.AALabel;
import cn.com.voltronicpower.constants.MyConstants;

import javax.swing.ButtonGroup;

public class ConfigFrame16 extends ConfigFrame15 {

    private static final long serialVersionUID = -3049551376518406227L;

    /**
     * Shared window used by getInstance, cleared by dispose like ConfigFrame15's.
     */
    private static ConfigFrame16 configview = null;

    /**
     * ConfigFrame15's constructor builds the window through the initComponents below and shows
     * it; the rows added there need the window taller.
     */
    public ConfigFrame16() {
        super();
        this.setSize(550, MyConstants.IS_OS_WINDOWS ? 670 : 610);
        this.setLocationRelativeTo(null);
    }

    public static ConfigFrame16 getInstance() {
        if (configview == null) {
            configview = new ConfigFrame16();
        }
        configview.setInitValue();
        return configview;
    }

    /**
     * Builds ConfigFrame15's window, then places below the connection test the components it
     * creates but does not show, and adds OK before Apply.
     */
    @Override
    public void initComponents() {
        super.initComponents();

        useHttpsLabel = new AALabel();
        useHttpsLabel.setText("message.protocol");
        jPanel3.add(useHttpsLabel);
        useHttpsLabel.setBounds(50, 480, 140, 28);
        useHttpRadio.setText("HTTP");
        jPanel3.add(useHttpRadio);
        useHttpRadio.setBounds(200, 480, 80, 28);
        useHttpsRadio.setText("HTTPS");
        jPanel3.add(useHttpsRadio);
        useHttpsRadio.setBounds(290, 480, 80, 28);
        ButtonGroup httpGroup = new ButtonGroup();
        httpGroup.add(useHttpRadio);
        httpGroup.add(useHttpsRadio);

        // Apply sets the start-up mode and exitMonitor only on Windows, and alwaysOnTop elsewhere.
        int y = 510;
        if (MyConstants.IS_OS_WINDOWS) {
            autoRadio.setText("message.autostart");
            jPanel3.add(autoRadio);
            autoRadio.setBounds(30, y, 450, 28);
            y += 30;
            manuallyRadio.setText("message.manualstart");
            jPanel3.add(manuallyRadio);
            manuallyRadio.setBounds(30, y, 450, 28);
            ButtonGroup startGroup = new ButtonGroup();
            startGroup.add(autoRadio);
            startGroup.add(manuallyRadio);
            y += 30;
            jCheckBox4.setText("message.exitmonitor");
        } else {
            jCheckBox4.setText("message.alwaysontop");
        }
        jPanel3.add(jCheckBox4);
        jCheckBox4.setBounds(30, y, 450, 28);

        okBut = new AAButton();
        okBut.setText("message.ok");
        okBut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButActionPerformed(evt);
            }
        });
        jPanel2.add(okBut, 0);
    }

    @Override
    public void dispose() {
        super.dispose();
        configview = null;
    }
}
