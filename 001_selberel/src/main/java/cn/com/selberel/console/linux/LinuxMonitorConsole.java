package cn.com.selberel.console.linux;

import cn.com.selberel.console.UpsTray;
import cn.com.selberel.console.UpsTrayThread;
import cn.com.selberel.socket.DatagramServer;
import cn.com.selberel.socket.SystemTrayUDPServer;
import cn.com.selberel.view.EventInfoDialog;
import cn.com.voltronicpower.configure.Config;
import cn.com.voltronicpower.configure.SystemEnv;

import com.jtattoo.plaf.smart.SmartLookAndFeel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class LinuxMonitorConsole extends Thread{
	
	private static UpsTray consoleTray;
	public EventInfoDialog dialog=null;
	public List<String> infoList;
	public boolean isopen = false;
	
	protected Logger logger = Logger.getLogger(LinuxMonitorConsole.class);
	private boolean isExit = false;
	
	public LinuxMonitorConsole(){
		infoList = new ArrayList<String>();
		try{
			Properties props = new Properties();
			props.put("frameColor", "93 167 222");
			props.put("gridColor", "93 167 222");
			props.put("tooltipBackgroundColor", "218 254 230");
			props.put("selectionBackgroundColor", "180 240 197");
			props.put("menuSelectionBackgroundColor", "180 240 197");
			props.put("menuBackgroundColor", "205 231 246");
			props.put("menuColorLight", "203 231 249");
			props.put("menuColorDark", "205 231 246");
			props.put("controlColor", "218 254 230");
			props.put("controlColorLight", "218 254 230");
			props.put("controlColorDark", "180 240 197");
			props.put("buttonColor", "218 230 254");
			props.put("buttonColorLight", "255 255 255");
			props.put("buttonColorDark", "244 242 232");
			props.put("rolloverColor", "218 254 230");
			props.put("rolloverColorLight", "218 254 230");
			props.put("rolloverColorDark", "180 240 197");
			props.put("windowTitleForegroundColor", "0 0 0");
			props.put("windowTitleBackgroundColor", "93 167 222");
			props.put("windowTitleColorLight", "218 254 230");
			props.put("windowTitleColorDark", "93 167 222");
			props.put("windowBorderColor", "218 254 230");
			props.put("backgroundColor", "205 231 246");
			props.put("backgroundColorLight", "205 231 246");
			props.put("backgroundColorDark", "180 240 197");
		
			SmartLookAndFeel.setCurrentTheme(props);
			UIManager.setLookAndFeel("com.jtattoo.plaf.smart.SmartLookAndFeel");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		LinuxMonitorConsole console = new LinuxMonitorConsole();
		console.start();
	}

	public static UpsTray getConsoleTray(){
		return consoleTray;
	}
	
	public void run(){
		
		DatagramServer udpServerSocket = null;
		try {
		    udpServerSocket = SystemTrayUDPServer.getServer(33654);
			consoleTray = new LinuxConsoleTray();
	        
		    if(!consoleTray.statusisruning()) consoleTray.startMonitor("");
		    
		    UpsTrayThread thread = new UpsTrayThread(consoleTray);
		    thread.start();

			while(!isExit){
				try {
					String message = udpServerSocket.receive();
					message=message.trim();
					if (message.equals("CONSOLE_EXIT")) {
						if (udpServerSocket != null) {
							udpServerSocket.close();
							udpServerSocket = null;
						}
						// wait until the background threads report that they have stopped
						while(SystemEnv.stoped < 4){
							Thread.sleep(500);
						}
						
						while(UpsTrayThread.stoped < 1){
							Thread.sleep(500);
						}
						isExit = true;
						continue;
					} 
				
					if(message.startsWith("(language:")){
						String currentLanguage = message.substring(10);
						consoleTray.changeLanguage(currentLanguage);
					}else if(message.startsWith("UPS_NUMBER")){
						try{
							int number = Integer.parseInt(message.split("###")[1]);
							consoleTray.refreshMonitorNumber(number);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(message.startsWith("exec#")){
						String execStr = message.split("###")[1];
						try{
							Runtime.getRuntime().exec(execStr);
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}else if(message.startsWith("(Event:")){
						String event = message.substring(7,message.lastIndexOf("13"));
						
						String eventaddn = event + "\n";
						String startEvent = eventaddn.substring(0, eventaddn.lastIndexOf("]")+1);
						String endEvent = eventaddn.substring(eventaddn.lastIndexOf("]")+2);
						infoList.add(startEvent+"\n"+"     "+endEvent);
						if(!isopen){
							dialog = EventInfoDialog.getInstance();
							dialog.setVisible(true);
							isopen = true;
							dialog.addWindowListener(new WindowAdapter(){
								public void windowClosing(WindowEvent e){
									isopen = false;
									infoList.clear();
									dialog.dispose();
								}
							});
							
							dialog.jButton1.addActionListener(new ActionListener(){

								public void actionPerformed(ActionEvent evt) {
									isopen = false;
									infoList.clear();
									dialog.dispose();
								}
								
							});
							
							StringBuffer sb = new StringBuffer();
							for(int i=0;i<infoList.size();i++){
								sb.append(infoList.get(i));
							}
							
							dialog.getEventTextPanel().setText(sb.toString());
							dialog.getEventTextPanel().setCaretPosition(dialog.getEventTextPanel().getText().length());
						}else{
							StringBuffer sb = new StringBuffer();
							for(int i=0;i<infoList.size();i++){
								sb.append(infoList.get(i));
							}
							dialog.getEventTextPanel().setText(sb.toString());
							dialog.getEventTextPanel().setCaretPosition(dialog.getEventTextPanel().getText().length());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(isExit) System.exit(0);
		} catch (Exception e) {
			openURL(SystemEnv.getLocalURL(Config.getString("port")));
		}
	}
	
	public static void openURL(String url) {

		 try {
			 String[] browsers = {"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
			 String browser = null;
			 for (int count = 0; count < browsers.length && browser == null; count++)
				 if (Runtime.getRuntime().exec(new String[] {"which", browsers[count]}).waitFor() == 0)
					 browser = browsers[count];
			 if (browser != null)
				 Runtime.getRuntime().exec(new String[] {browser, url});
		 }catch (Exception ex) {
			 ex.printStackTrace();
		 }
	 } 
}
