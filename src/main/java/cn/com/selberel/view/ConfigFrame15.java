/*
 * Builds one shared configuration window with absolutely placed fields for three port numbers, a
 * download and save path, an upgrade checkbox, and optional proxy settings with optional username
 * and password. getInstance creates the window on first use and reloads its values through
 * setInitValue on every call. dispose clears the shared reference, so the next getInstance builds
 * a new window. Focus listeners check each port or IP field when it loses focus, show an error
 * label and pull focus back until the input passes. The buttons hand off to inherited apply,
 * connection-test and save-dialog methods.
 */
package cn.com.selberel.view;

import cn.com.selberel.awt.AAPanel;
import cn.com.selberel.awtcom.AAButton;
import cn.com.selberel.awtcom.AACheckbox;
import cn.com.selberel.awtcom.AALabel;
import cn.com.selberel.awtcom.AARadioButton;
import cn.com.selberel.awtcom.AATextField;
import cn.com.selberel.util.VolStr;
import cn.com.voltronicpower.constants.MyConstants;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

public class ConfigFrame15 extends ConfigFrame {

    private static final long serialVersionUID = 1256998937596295431L;

    /**
     * Shared window used by getInstance; null until the first call and set back to null whenever
     * the window is disposed.
     */
    private static ConfigFrame15 configview = null;

    /**
     * initComponents runs before the window is sized and shown, so the window appears with every
     * component already placed; the constructor itself makes the window visible.
     */
    public ConfigFrame15() {
        initComponents();
        setTitle("Configuration");
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(
                MyConstants.getPicPath("tray.gif")));
        // 550 by 570 is fixed to fit the absolute bounds below: the lowest control, the connection
        // test button, ends at y 468 inside the centre panel, and the button bar sits beneath it.
        this.setSize(550, 570);
        this.setLocationRelativeTo(null);
        this.setVisible(true);
    }

    /**
     * On the first call the constructor builds and shows the window, so setInitValue runs twice,
     * once inside initComponents and once here. Later calls reuse the open window and only reload
     * its values.
     */
    public static ConfigFrame15 getInstance() {
        if (configview == null) {
            configview = new ConfigFrame15();
        }
        configview.setInitValue();
        return configview;
    }

    @Override
    public void initComponents() {

        jPanel3 = new AAPanel();
        jSeparator1 = new JSeparator();
        webPortLabel = new AALabel();
        webPortTextField = new AATextField();
        useProxyCheckBox = new AACheckbox();
        autoDetectCheckBox = new AACheckbox();
        useAuthCheckBox = new AACheckbox();
        hostIPLabel = new AALabel();
        hostIPTextField = new AATextField();
        portLabel = new AALabel();
        portTextField = new AATextField();
        inputError4 = new AALabel();
        inputError5 = new AALabel();
        inputError8 = new AALabel();
        inputError3 = new AALabel();
        jPanel1 = new AAPanel();
        jPanel2 = new AAPanel();
        cancelBut = new AAButton();
        applyBut = new AAButton();
        downloadLabel = new AALabel();
        savepathLabel = new AALabel();
        downloadTextField = new AATextField();
        saveTextField = new AATextField();
        browserButton = new AAButton();
        connectionTestButton = new AAButton();
        shutdownportLabel = new AALabel();
        shutdownportTextField = new AATextField();
        inputError6 = new AALabel();
        ajpportLabel = new AALabel();
        ajpportTextField = new AATextField();
        proxyUserTextField = new AATextField();
        inputError7 = new AALabel();
        proxyUserLabel = new AALabel();
        proxyPasswordLabel = new AALabel();
        proxyPasswordField = new JPasswordField();
        // Not shown here; ConfigFrame16 places them.
        autoRadio = new AARadioButton();
        manuallyRadio = new AARadioButton();
        jCheckBox4 = new AACheckbox();
        useHttpRadio = new JRadioButton();
        useHttpsRadio = new JRadioButton();

        // Called once every field is non-null but before any listener is attached, so values set
        // here trigger none of the validation or enabling handlers below.
        setInitValue();

        // With DISPOSE_ON_CLOSE, closing the window calls the overridden dispose, which also
        // clears configview.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        jPanel3.setBorder(BorderFactory.createEtchedBorder());
        jPanel3.setBorder(BorderFactory.createEtchedBorder());
        // A null layout means every child must get setBounds, or it stays at zero size and is
        // never seen.
        jPanel3.setLayout(null);
        jPanel3.add(jSeparator1);
        jSeparator1.setBounds(12, 125, 507, 10);
        webPortLabel.setText("message.webport");
        jPanel3.add(webPortLabel);
        webPortLabel.setBounds(50, 30, 132, 28);
        jPanel3.add(webPortTextField);
        webPortTextField.setBounds(200, 30, 125, 28);
        // Trimmed text that fails isNumeric shows inputError3 and requests focus back, so the user
        // is returned to the field until the value passes; a valid value hides the label again.
        // A temporary loss, as another field's request back gives, takes no focus back, so two
        // failing fields do not pull the focus to and fro.
        webPortTextField.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent evt) {
                boolean success = isNumeric(webPortTextField.getText().trim());
                if (!success) {
                    inputError3.setVisible(true);
                    if (!evt.isTemporary()) {
                        webPortTextField.requestFocus(true);
                    }
                } else {
                    inputError3.setVisible(false);
                }
            }

        });
        useProxyCheckBox.setText("message.useproxy");
        jPanel3.add(useProxyCheckBox);
        useProxyCheckBox.setBounds(30, 230, 211, 28);
        // Checking the proxy box enables host, port and the auth checkbox, and enables the
        // credential fields only if useAuthCheckBox is already checked. Unchecking disables everything,
        // including the credentials whatever useAuthCheckBox says. The credentials are therefore usable
        // only when both boxes are checked. This method never sets the starting enabled state of
        // these controls.
        useProxyCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (useProxyCheckBox.isSelected()) {
                    hostIPLabel.setEnabled(true);
                    portLabel.setEnabled(true);
                    hostIPTextField.setEnabled(true);
                    portTextField.setEnabled(true);
                    useAuthCheckBox.setEnabled(true);
                    if (useAuthCheckBox.isSelected()) {
                        proxyUserLabel.setEnabled(true);
                        proxyPasswordLabel.setEnabled(true);
                        proxyUserTextField.setEnabled(true);
                        proxyPasswordField.setEnabled(true);
                    }
                } else {
                    hostIPLabel.setEnabled(false);
                    portLabel.setEnabled(false);
                    hostIPTextField.setEnabled(false);
                    portTextField.setEnabled(false);
                    useAuthCheckBox.setEnabled(false);
                    proxyUserLabel.setEnabled(false);
                    proxyPasswordLabel.setEnabled(false);
                    proxyUserTextField.setEnabled(false);
                    proxyPasswordField.setEnabled(false);
                }
            }
        });
        // Error label for the web port, on the same row (y 30) just right of its field, hidden
        // until validation fails.
        inputError3.setForeground(color);
        inputError3.setText("message.inputerror");
        jPanel3.add(inputError3);
        inputError3.setBounds(340, 30, 80, 28);
        inputError3.setVisible(false);
        downloadLabel.setText("message.downloadpath");
        jPanel3.add(downloadLabel);
        downloadLabel.setBounds(10, 140, 180, 28);
        savepathLabel.setText("message.savepath");
        jPanel3.add(savepathLabel);
        savepathLabel.setBounds(60, 170, 180, 28);
        jPanel3.add(downloadTextField);
        downloadTextField.setBounds(200, 140, 220, 28);
        jPanel3.add(saveTextField);
        saveTextField.setBounds(200, 170, 220, 28);
        browserButton.setText("message.browser");
        jPanel3.add(browserButton);
        browserButton.setBounds(430, 170, 90, 28);
        // Only an APPROVE_OPTION result from getSaveDialog copies the chosen file's path from
        // fDialog into saveTextField; any other result leaves the text as it was. The download
        // path field has no browse button.
        browserButton.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                int result = getSaveDialog();
                if (result == JFileChooser.APPROVE_OPTION) {
                    String filepathStr = fDialog.getSelectedFile().getPath();
                    saveTextField.setText(filepathStr);
                }
            }
        });
        autoDetectCheckBox.setText("message.upgradeAutoDetect");
        jPanel3.add(autoDetectCheckBox);
        autoDetectCheckBox.setBounds(30, 200, 139, 28);
        shutdownportLabel.setText("message.shutdownport");
        jPanel3.add(shutdownportLabel);
        shutdownportLabel.setBounds(10, 60, 180, 28);
        jPanel3.add(shutdownportTextField);
        shutdownportTextField.setBounds(200, 60, 125, 28);
        // Same check as the web port, using inputError6 on row y 60.
        shutdownportTextField.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent evt) {
                boolean success = isNumeric(shutdownportTextField.getText()
                        .trim());
                if (!success) {
                    inputError6.setVisible(true);
                    if (!evt.isTemporary()) {
                        shutdownportTextField.requestFocus(true);
                    }
                } else {
                    inputError6.setVisible(false);
                }
            }

        });
        inputError6.setForeground(color);
        inputError6.setText("message.inputerror");
        jPanel3.add(inputError6);
        inputError6.setBounds(340, 60, 80, 28);
        inputError6.setVisible(false);
        ajpportLabel.setText("message.ajpport");
        jPanel3.add(ajpportLabel);
        ajpportLabel.setBounds(50, 90, 108, 28);
        jPanel3.add(ajpportTextField);
        ajpportTextField.setBounds(200, 90, 125, 28);
        // Same check as the web port, using inputError7 on row y 90.
        ajpportTextField.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent evt) {
                boolean success = isNumeric(ajpportTextField.getText().trim());
                if (!success) {
                    inputError7.setVisible(true);
                    if (!evt.isTemporary()) {
                        ajpportTextField.requestFocus(true);
                    }
                } else {
                    inputError7.setVisible(false);
                }
            }

        });
        inputError7.setForeground(color);
        inputError7.setText("message.inputerror");
        jPanel3.add(inputError7);
        inputError7.setBounds(340, 90, 80, 28);
        inputError7.setVisible(false);
        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setLayout(null);
        hostIPLabel.setText("IP");
        jPanel1.add(hostIPLabel);
        hostIPLabel.setBounds(30, 15, 48, 28);
        jPanel1.add(hostIPTextField);
        hostIPTextField.setBounds(64, 12, 149, 28);
        jPanel1.add(portTextField);
        portTextField.setBounds(64, 43, 149, 28);
        portLabel.setText("message.proxyport");
        jPanel1.add(portLabel);
        portLabel.setBounds(30, 46, 30, 28);
        useAuthCheckBox.setText("message.useAuth");
        jPanel1.add(useAuthCheckBox);
        useAuthCheckBox.setBounds(12, 70, 150, 28);
        // Toggles only the username and password controls. It depends on useProxyCheckBox's handler
        // having enabled this box first, since a disabled checkbox cannot be clicked.
        useAuthCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (useAuthCheckBox.isSelected()) {
                    proxyUserLabel.setEnabled(true);
                    proxyPasswordLabel.setEnabled(true);
                    proxyUserTextField.setEnabled(true);
                    proxyPasswordField.setEnabled(true);
                } else {
                    proxyUserLabel.setEnabled(false);
                    proxyPasswordLabel.setEnabled(false);
                    proxyUserTextField.setEnabled(false);
                    proxyPasswordField.setEnabled(false);
                }
            }
        });
        // The IP check uses VolStr.isIP and, unlike the port fields above, keeps inputError4
        // visible and switches its text between the error message and a single space.
        hostIPTextField.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent evt) {
                boolean success = VolStr.isIP(hostIPTextField.getText().trim());
                if (!success) {
                    inputError4.setText("message.inputerror");
                    if (!evt.isTemporary()) {
                        hostIPTextField.requestFocus(true);
                    }
                } else {
                    inputError4.setText(" ");
                }
            }

        });
        // Proxy port check, reported the same way as the IP through inputError5's text.
        portTextField.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent evt) {
                boolean success = isNumeric(portTextField.getText().trim());
                if (!success) {
                    inputError5.setText("message.inputerror");
                    if (!evt.isTemporary()) {
                        portTextField.requestFocus(true);
                    }
                } else {
                    inputError5.setText(" ");
                }
            }

        });
        proxyUserLabel.setText("message.username");
        jPanel1.add(proxyUserLabel);
        proxyUserLabel.setBounds(46, 102, 150, 28);
        proxyPasswordLabel.setText("message.password");
        jPanel1.add(proxyPasswordLabel);
        proxyPasswordLabel.setBounds(52, 135, 150, 28);
        jPanel1.add(proxyUserTextField);
        proxyUserTextField.setBounds(115, 102, 150, 28);
        jPanel1.add(proxyPasswordField);
        proxyPasswordField.setBounds(115, 135, 150, 28);
        inputError5.setForeground(color);
        // A single space shows nothing while keeping the label in place; the focus handlers
        // replace it with the error text when needed.
        inputError5.setText(" ");
        jPanel1.add(inputError5);
        inputError5.setBounds(220, 46, 150, 28);
        inputError4.setForeground(color);
        inputError4.setText(" ");
        jPanel1.add(inputError4);
        inputError4.setBounds(220, 15, 150, 28);
        jPanel3.add(jPanel1);
        // jPanel1 sits inside jPanel3 at (50, 260), sized 469 by 172. Child bounds set on it are
        // relative to it, so the IP label at (30, 15) appears at about (80, 275) in jPanel3.
        jPanel1.setBounds(50, 260, 469, 172);
        connectionTestButton.setText("message.connectiontest");
        jPanel3.add(connectionTestButton);
        connectionTestButton.setBounds(50, 440, 150, 28);
        // The connection test takes no arguments here; testConnection is inherited and reads
        // whatever state it needs itself.
        connectionTestButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                testConnection();

            }
        });
        // Error label beside the download path field at x 430, y 140; it starts hidden and no
        // listener in this class shows it.
        inputError8.setForeground(color);
        inputError8.setText("message.inputerror");
        jPanel3.add(inputError8);
        inputError8.setBounds(430, 140, 100, 28);
        inputError8.setVisible(false);
        // The form panel fills the centre and the button bar is added to the south, so the bar
        // keeps its preferred height at the bottom.
        getContentPane().add(jPanel3, BorderLayout.CENTER);
        applyBut.setText("message.apply");
        applyBut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButActionPerformed(evt);
            }
        });
        jPanel2.add(applyBut);
        cancelBut.setText("message.cancel");
        cancelBut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButActionPerformed(evt);
            }
        });
        jPanel2.add(cancelBut);
        // Right-aligned flow with 10-pixel gaps. Apply is added before cancel, so apply appears to
        // the left. Setting the layout after adding the buttons still lays them out, because the
        // panel keeps its children.
        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        getContentPane().add(jPanel2, BorderLayout.SOUTH);
    }

    /**
     * Cancel only disposes the window; nothing entered is saved, and the next getInstance starts
     * from values reloaded by setInitValue.
     */
    private void cancelButActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();

    }

    /**
     * Clearing configview after the parent dispose makes getInstance build a new window instead of
     * returning the disposed one.
     */
    @Override
    public void dispose() {
        super.dispose();
        configview = null;
    }

    /**
     * Builds the window on the event dispatch thread and bypasses getInstance, so configview stays
     * null. Size, location and visibility repeat what the constructor already did.
     */
    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                ConfigFrame15 config = new ConfigFrame15();
                config.setSize(550, 570);
                config.setLocationRelativeTo(null);
                config.setVisible(true);
            }
        });
    }

}
