/*
 * Builds one HTML page as a string and sends it, after a 200 status line and a content-type
 * header, straight down a given socket from a new thread. writePage puts together the head (title,
 * the CSS constant, two script blocks), a banner, a left column listing FileListLoader.getFiles
 * items, a right column with a drop box and FileListLoader.getOtherFiles items, and a hidden
 * dialog. Every link, image source, poll and upload target is built from
 * ConnectState.getBaseUrl(), so the page always talks back to that base. The scripts and the
 * markup find each other through shared element ids such as banner_text, dialog_style, dropBox,
 * fileupload, loading and drag_name, so renaming an id in one place needs the same change in the
 * other.
 */
package com.leaf.fasttransfer.receiver;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.leaf.fasttransfer.base.LeafApplication;
import com.leaf.fasttransfer.service.FileItem;
import com.leaf.fasttransfer.service.FileListLoader;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;

import supershare.file.transfer.R;

/**
 * Has only static members and no state of its own, so each page reads the file lists and string
 * resources fresh when it is built.
 */
public class HttpPageWriter {	
	// Writes the whole transfer page to the browser on a background thread, then closes the socket.
	public static void writePage(final Socket socket) {
		// A null socket returns at once: no thread is started and nothing is written.
		if (socket == null) {
			return;
		}
		
		// The caller returns before anything is written; from here the new thread alone writes to
		// and closes the socket, and an IOException is only printed, so the caller never learns of
		// a failure.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Autoflush is on, so the status line and header go out on each println, ahead
					// of the body built below.
					PrintWriter pw = new PrintWriter(socket.getOutputStream(), true);
					pw.println("HTTP/1.1 200 OK");
					pw.println("Content-Type: text/html");
					// Printing "\r\n" and then the line separator leaves an empty line after the
					// header, which marks where the body starts; no Content-Length is sent, so the
					// body's end is the closing of the connection.
					pw.println("\r\n");
					
					StringBuilder html = new StringBuilder();
					html.append("<html>");
					html.append("<head>");
					html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> ");
					html.append("<title>" + LeafApplication.getInstance().getString(R.string.app_name));
					html.append("</title>");
					html.append(CSS);
					// processFiles in getDropScript calls uploadOneFile from this block, so the
					// drop box works only while both script blocks are on the page.
					html.append(getAjaxScript());
					html.append(getDropScript());
					html.append("</head>");
					// Every 2000 ms loadXMLDoc polls /ajax; a reply whose first "_" part is 1
					// reloads the page to show new files, and 2 switches the page to its
					// disconnected state.
					html.append("<body onload=\"setInterval('loadXMLDoc()',2000)\">");
					html.append(getBannerHtml());
					html.append("<div>\n    <div id=\"magindis\">\n\t<div id=\"divleft\">\n\t<div id=\"magindis_content\">");
					html.append(getLogoHtml());
					// The left column takes getFiles with isDownload false. The right column takes
					// getOtherFiles with true.
					List<FileItem> fileList = FileListLoader.getFiles();
					// A null or empty list adds only the no_record message inside the logo box;
					// the item container after it is still written, just empty.
					if (fileList == null || fileList.size() <= 0) {
						html.append(buildMessageHtml(LeafApplication.getInstance().getString(R.string.no_record)));
					}
					html.append("</div>\n\t\n\t<div id=\"magindis\">");
					// Left-column items pass false, which picks download icon type 7 in
					// buildItemHtml; the link itself is the same either way.
					if (fileList != null && fileList.size() >= 0) {
						for (FileItem item : fileList) {
							html.append(buildItemHtml(item, false));
						}
					}	
					html.append("</div>\n\t \n    </div>\n    </div>\n    \n    <div id=\"magindis\">\n    <div id=\"divright\">\n\t<div id=\"magindis_content\">");
					html.append(getDropBoxHtml());
					html.append("</div>\n\t<div id=\"magindis\">");
					// Right-column items pass true, so their download icon is type 8.
					List<FileItem> otherFileList = FileListLoader.getOtherFiles();
					if (otherFileList != null && otherFileList.size() >= 0) {
						for (FileItem item : otherFileList) {
							html.append(buildItemHtml(item, true));
						}
					}
					html.append("\t</div>\n    </div>\n    </div>\n\n</div>");
					
					html.append(getDialogHtml());	
					html.append("</body>");
					html.append("</html>");
					// The whole body goes out in one println; after flush, the writer and then the
					// socket are closed.
					pw.println(html.toString());
					pw.flush();
					pw.close();
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	// Heartbeat polling, upload, banner and dialog handling for the browser side.
	private static String getAjaxScript(){
	    // The disconnection, reconnect, connection and disconnec strings are placed inside
	    // double-quoted script literals, so they must contain no double quote, backslash or line
	    // break or the script text changes.
	    Context context=LeafApplication.getInstance();
		// heartBeatFlag is 0 while connected and 2 once disconnected; at 2 loadXMLDoc returns
		// without a request and uploadOneFile shows the dialog instead of sending. Each poll is
		// aborted by a timer after 1000 ms. The reply is split at "_" and its first part compared
		// loosely, so "1_abc" reloads the page and "2" sets the flag and calls disconnect. An
		// upload posts a FormData field named thefile to /upload; progress writes the percent into
		// the loading element, e.g. 512 of 1024 bytes shows 50%, and reaching 100 reloads the
		// page.
		String script="<script type=\"text/javascript\">\n"
				+"var heartBeatFlag=0;\n"
				+"function getXmlHttp(){\n"
				+"	if (window.XMLHttpRequest)\n"
				+"		{// code for IE7+, Firefox, Chrome, Opera, Safari\n"
				+"	xmlhttp=new XMLHttpRequest();\n"
				+"		}\n"
				+"	else {// code for IE6, IE5\n"
				+"		xmlhttp=new ActiveXObject(\"Microsoft.XMLHTTP\");\n"
				+"   }\n"
				+"  return xmlhttp;\n"
				+"}\n\n"
				
				+"function loadXMLDoc()\n"
				+"{\n"
				+" if(heartBeatFlag==2){\n"
				+"\t\treturn;\n"
				+"	}\n"
				+"var xmlhttp=getXmlHttp();\n\n"
				+" var timer = setTimeout(function(){\n       \n"
				+" xmlhttp.abort();    },1000);"
				+"  xmlhttp.onreadystatechange=function()\n"
				+"  {\n"
				+"  if (xmlhttp.readyState==4 && xmlhttp.status==200)\n"
				+"    {\n"
				+"	var resp=xmlhttp.responseText;\n"
				+"	var resultlist=resp.split(\"_\");\n"
				+"	 var result=resultlist[0];\n"
				+"	 if(result==1){\n"
				+"	    myrefresh();\n"
				+"}else if(result==2){\n"
				+" heartBeatFlag=result;\n"
				+"disconnect()"
				+"	 }\n"
				+"    }\n"
				+"  }\n"
				+"  xmlhttp.open(\"GET\",\""+ConnectState.getBaseUrl()+"/ajax\",true);\n"
				+"  xmlhttp.send();\n"
				+"}\n\n"
				
				+"function uploadFile(){\n"
				+"    uploadOneFile(document.getElementById('fileupload').files[0]);\n"
				+"}\n"
				
				+"function myrefresh(){\n"
				+"		window.location.reload();\n"
				+"		}\n"
				+"                               \n"
									
				+"                              \n"
				+"function uploadOneFile(fileupload){\n"
				+"\n"
				+" if(heartBeatFlag==2){\n"
				+"		showDialogfunc();\n"
				+"		return;\n"
				+"	}"
				+"	var xmlhttp=getXmlHttp();\n"
				+"	var fd=new FormData();\n"
				+"	fd.append(\"thefile\", fileupload);\n\n\n"
				
				+"	if (xmlhttp.upload) {  \n"
				+"				\txmlhttp.upload.addEventListener(\"progress\", function(e) {\n"
				+"					var percent=parseInt(e.loaded/e.total*100);\n"
				+"						document.getElementById('loading').innerHTML=percent+\"%\"; \n"
				+"						if(percent>=100){\n"
				+"						myrefresh();\n"
				+"						}\n"
				+"					}, false);\n"
				+"				}     \n"  
				
				
				+"\nxmlhttp.open(\"POST\",\""+ConnectState.getBaseUrl()+"/upload\",true);\n"
				+"	xmlhttp.send(fd);\n\n"
				+"}\n"
				
				+"	\n"
				+"		//banner\n\n"
				+"function disconnectBanner(){\n"
				+"		var bannerTitle=document.getElementById(\"banner_text\");\n"
				+"		bannerTitle.innerHTML=\""+context.getString(R.string.disconnection)+"\";\n"
				+"		\n"
				+"		var bannerCircle=document.getElementById(\"banner_circle\");\n"
				+"		bannerCircle.style.backgroundColor=\"#B6B6B4\";\n"
				+"		\n"
				+"		var bannerBnt=document.getElementById(\"banner_bnt\");\n"
				+"		bannerBnt.innerHTML=\""+context.getString(R.string.reconnect)+"\";\n"
				+"		bannerBnt.style.backgroundColor=\"#E42217\";\n"
				+"		bannerBnt.onclick=reconnect;\n"
				+"		\n"
				+"}\n\n"
				+"function reconnectBanner(){\n"
				+"		var bannerTitle=document.getElementById(\"banner_text\");\n"
				+"		bannerTitle.innerHTML=\""+context.getString(R.string.connection)+"\";\n"
				+"		\n"
				+"		var bannerCircle=document.getElementById(\"banner_circle\");\n"
				+"		bannerCircle.style.backgroundColor=\"#00ff00\";\n"
				+"		\n"
				+"		var bannerBnt=document.getElementById(\"banner_bnt\");\n"
				+"		bannerBnt.style.backgroundColor=\"#3BB9FF\";\n"
				+"		bannerBnt.style.borderColor=\"transparent\";\n"
				+"		bannerBnt.innerHTML=\""+context.getString(R.string.disconnec)+"\";\n"
				+"		bannerBnt.onclick=disconnect;\n"
				+"}\n"
				+"		\n"
				+"		\n"
				+"		//dialog\n"
				+"function showDialogfunc(){\n"
				+"	document.getElementById(\"dialog_style\").style.visibility=\"visible\";\n"
				+"	}\n"
				+"	\n"
				+"function dialogfunc(){\n"
				+"	document.getElementById(\"dialog_style\").style.visibility=\"hidden\";\n"
				+"	}\n\n"
				+"function disconnect(){\n"
				+"    disconnectBanner();\n"
				+"	document.getElementById(\"dialog_style\").style.visibility=\"visible\";\n"
				+"	heartBeatFlag=2;\n"
				+"	}\n\n"
				+"function reconnect(){\n"
				+"    reconnectBanner();\n"
				+"	document.getElementById(\"dialog_style\").style.visibility=\"hidden\";\n"
				+"	heartBeatFlag=0;\n"
				+"	}\n"
				+"  \n"
				+"   \n"
+"window.addEventListener('load', function() {\n"
+"    var close_dia = document.getElementById('dialog_close');\n"
+"    close_dia.onmouseover = function() {\n"
+"        this.style.color = '#C11B17';\n"
+"    }\n"
+"    close_dia.onmouseout = function() {\n"
+"        this.style.color = '#ff0000';\n"
+"    }\n"
+"	\n"
+"	var recon_dia = document.getElementById('dialog_bnt');\n"
+"    recon_dia.onmouseover = function() {\n"
+"        this.style.backgroundColor = '#7F38EC';\n"
+"    }\n"
+"    recon_dia.onmouseout = function() {\n"
+"       this.style.backgroundColor = '#336699';\n"
+"    }\n"
+"	\n"
+"	var refresh_bnt = document.getElementById('banner_refresh');\n"
+"    refresh_bnt.onmouseover = function() {\n"
+"        this.style.backgroundColor = '#7F38EC';\n"
+"    }\n"
+"    refresh_bnt.onmouseout = function() {\n"
+"       this.style.backgroundColor = '#ff0000';\n"
+"    }\n"
+"	\n"
+"});"
+	 
					            
					"</script>";
		
		// disconnect greys the banner, turns its button into reconnect and shows the dialog;
		// reconnect undoes this and sets the flag back to 0, so the next interval tick polls
		// again. The load listener needs the dialog_close, dialog_bnt and banner_refresh elements
		// that getDialogHtml and getBannerHtml write.
		return script;
	}
	
	/**
	 * item must be non-null, since it is logged through toString before use. Returns one
	 * paragraph: a preview image, the name, and a link to the file carrying a download attribute
	 * with the same escaped name, so "a&b.jpg" appears as "a&amp;b.jpg" in both places.
	 */
	private static String buildItemHtml(FileItem item, boolean isDownload) {
		Log.d("ServerManager", "item: " + item.toString());

	    // The link downloads the file itself; the preview may show its thumbnail instead.
	    String downloadPathUrl = imagePathUrl(item.path, item.type);
	    // When no thumbnail applies, the preview and download URLs are the same string.
	    String showPath=getPreviewPath(item);
	    String imageUrl =null;
	    if (isDownload) {
	    	imageUrl = ConnectState.getBaseUrl() + "/defaultpath?defaultpath=def&type=8";
		} else {
			imageUrl = ConnectState.getBaseUrl() + "/defaultpath?defaultpath=def&type=7";
		}
	   
	    String fileName = item.name;
	    Log.d("ServerManager", "fileName:"+fileName+" showPath:"+showPath);
	    // the name is placed into markup, so it is escaped first
	    String shownName = fileName == null ? null : TextUtils.htmlEncode(fileName);
		String imgtag = "<p id=\"plist\"> <img  id=\"imgshow\" src=\"" + showPath + "\" alt=\"\">  \n"
				+ "\t<font color=\"#0000ff\">&nbsp;&nbsp;" + shownName + "</font>\n"
				+ "\t<a href=\"" + downloadPathUrl + "\" download=\"" + shownName+"\">\n" 
				+ "    <img border=\"0\" id=\"imgdownload\" src=\"" + imageUrl + "\" alt=\"download\"></a>\t\n"
				+ "\t<hr size=1 id=\"phr\"></p>";
		return imgtag;
	}
	
	
	// Images and videos with an existing local file get a real preview, everything else a default icon.
	private static  String getPreviewPath(FileItem item){
        // Only types 0 and 1 can get a real preview: the thumbnail where one exists, else the
        // file, and only if that names an existing regular file when the page is built. A missing
        // file or a directory falls back to the default icon for the same type.
        if (item.type==0||item.type==1) {
        	// Example: type 0 with thumbnail "/x/t.jpg" that is a file uses the thumbnail; an
        	// empty thumbnail, or one that is not a file, falls back to item.path.
        	String previewPath = !TextUtils.isEmpty(item.thumbnail) && new File(item.thumbnail).isFile() ? item.thumbnail : item.path;
        	if (!TextUtils.isEmpty(previewPath)) {
    	        File file=new File(previewPath);
    	        if (file!=null&&file.exists()&&file.isFile()) {
    	        	return imagePathUrl(previewPath, item.type);
    	        }
    	       
			}
		}
        // The type number is passed through as it is, e.g. type 3 gives base +
        // "/defaultpath?defaultpath=def&type=3".
        return ConnectState.getBaseUrl() + "/defaultpath?defaultpath=def&type="+item.type;
	}

	// The path is encoded, so no character of it can end the attribute or the query.
	private static String imagePathUrl(String path, int type) {
		// Slashes are kept and other reserved characters are percent-encoded, e.g. "/sdcard/a
		// b&c.jpg" becomes "/sdcard/a%20b%26c.jpg", so the & cannot start a new query parameter.
		return ConnectState.getBaseUrl() + "/imagepath?imagepath=" + Uri.encode(path, "/") + "&type=" + type;
	}

	private static String getLogoHtml() {
		// Type 6 picks this image, requested at the base URL itself rather than under
		// /defaultpath.
		String deviceImgurl = ConnectState.getBaseUrl() + "?defaultpath=def&type=6";
		String imgtag = "<p id=\"text_center\">  <img border=\"0\" id=\"img_center\" src=\"" + deviceImgurl + "\" alt=\"PC transfter Device\"></p>\n";
		return imgtag;
	}
	
	private static String buildMessageHtml(String message) {
		// The message goes into the markup unescaped; here it only ever gets the no_record string
		// resource.
		return "<p id=\"text_center\"> " + message + "</p>\n";
	}
	
	private static String getDropScript(){
		return "<script>\n"
		+"\u00a0\u00a0\u00a0\u00a0"+"var dropBox;\n"
		+"\u00a0"+"\n"
		+"\u00a0\u00a0\u00a0\u00a0"+"window.addEventListener('load', function() {\n"
		+"\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0"+"dropBox = document.getElementById(\"dropBox\");\n"
		+"\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0"+"dropBox.ondragenter = ignoreDrag;\n"
		+"\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0"+"dropBox.ondragover = ignoreDrag;\n"
		+"\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0"+"dropBox.ondrop = drop;\n"
		+"\u00a0\u00a0\u00a0\u00a0"+"});\n"
		+"\u00a0"+"\n"
		+"\u00a0\u00a0\u00a0\u00a0"+"function ignoreDrag(e) {\n"
		+"\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0"+"e.stopPropagation();\n"
		+"\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0"+"e.preventDefault();\n"
		+"\u00a0\u00a0\u00a0\u00a0"+"}\n"
		+"\u00a0"+"\n"
		+"\u00a0\u00a0\u00a0\u00a0"+"function drop(e) {\n"
		+"\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0"+"e.stopPropagation();\n"
		+"\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0"+"e.preventDefault();\n"
		+"\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0"+"\n"
		+"\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0"+"var data = e.dataTransfer;\n"
		+"\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0"+"var files = data.files;\n"
		+"\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0"+"processFiles(files);\n"
		+"\u00a0\u00a0\u00a0\u00a0"+"}\n"
		+"\u00a0"+"\n"
		+"\u00a0\u00a0\u00a0\u00a0"+"function processFiles(files) {\n"
		+"\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0"+"var file = files[0];\n"
                  +"      document.getElementById(\"drag_name\").innerHTML=file.name;\n"
		+"\u00a0\u00a0\u00a0"+"   uploadOneFile(file);\n"
		+"\u00a0\u00a0\u00a0\u00a0"+"}\n"
		+"\u00a0"+"\n"
		+"\u00a0\u00a0\u00a0"+"\n"
		+"\u00a0\u00a0</script>";
		
	}
	
	/**
	 * banner_text, banner_circle and banner_bnt start in the connected state; disconnectBanner and
	 * reconnectBanner rewrite their text, colour and click handler later, so the ids must stay as
	 * written here.
	 */
	private static String getBannerHtml(){
		return  "<div id=\"banner\">\n"
				+"	<p><button  id=\"banner_refresh\" onclick=\"myrefresh()\">"+LeafApplication.getInstance().getString(R.string.refresh)+"</button></p>\n"
		+"\n"
		+"	<div id=\"bannerright\">\n"
		+"	<div>\n"
		+"	<p id=\"banner_text\">"+LeafApplication.getInstance().getString(R.string.connection)+"</p>\n"
		+"	<p id=\"banner_circle\" ></p>\n"
		+"	</div>\n"
		+"	<p><button id=\"banner_bnt\" onclick=\"disconnect()\">"+LeafApplication.getInstance().getString(R.string.disconnec)+"</button></p>\n"
		+"	</div>\n"
		+"\n"
		+"</div>";
	}
	/**
	 * The dialog starts hidden by the CSS rule for dialog_style; showDialogfunc or disconnect make
	 * it visible, the close mark hides it, and its button calls reconnect.
	 */
	private  static String getDialogHtml(){
		return   " <div id=\"dialog_style\">\n"
			      +"        <p id=\"dialog_close\" onclick=\"dialogfunc()\"><font size=\"6\"><strong>&times;</strong></font></p>\n"
			      +"        <p id=\"dialog_text\">"+LeafApplication.getInstance().getString(R.string.already_disconnection)+"</p>\n"
			      +"		<p><button id=\"dialog_bnt\"  onclick=\"reconnect()\">"+LeafApplication.getInstance().getString(R.string.reconnect)+"</button></p>\n"
			     +" </div>";
	}
	/**
	 * drag_name shows the drag_here text until a drop replaces it with the file name; the loading
	 * button shows the upload percent; send uploads only the first file chosen in fileupload. Type
	 * 5 picks the image.
	 */
	private static String getDropBoxHtml(){
		String deviceImgurl=ConnectState.getBaseUrl() + "?defaultpath=def&type=5";
		 return "   <div id=\"dropBox\">\n"
			+"	<p style=\"text-align: center;\">  <img border=\"0\" id=\"img_center\" src=\""+deviceImgurl+"\" alt=\"PC transfter Device\">	</p>"
			+"						\n"
			+"<div id=\"drag_name\" style=\"text-align: center;margin-top:2px;font-weight:bold;color:#e60000;\">"+LeafApplication.getInstance().getString(R.string.drag_here)+"</div>"
			+"	<p style=\"text-align: center;margin-top:10px;\"><input  type=\"file\" id=\"fileupload\"/>  <button id='loading' style=\"background-color: transparent; border: 0;\">&nbsp; &nbsp; &nbsp; &nbsp; </button> </p>\n"
			+"	<p style=\"text-align: center;\"><button id=\"send_bnt\" onclick=\"uploadFile()\">"+LeafApplication.getInstance().getString(R.string.send)+"</button></p>\n"
			+"	</div>	";
	}
	/**
	 * Styles every id the page writes. The universal rule near the end zeroes margin and padding
	 * on all elements, so the spacing comes only from the id rules. divleft and divright each take
	 * 49% and float to opposite sides. dialog_style is fixed with all four offsets at 0 and margin
	 * auto, which centres the 300 by 160 box, and it starts hidden.
	 */
	private final static String CSS="<style>\n\n"
			+"body\n"
			+"{\n"
			+"    background-color:#BCCEE2;\n"
			+"}\n\n"
			+"#banner { \n"
			+"	height:80px;\n"
			+"	background:#ffffff;\n"
			+"	margin-bottom:20px;\n"
			+"}\n\n"
			+"#banner_refresh{\n \n"
			+" background:#ff0000;\n"
			+" width:80px;\n"
			+" height:30px;\n"
			+" color:#ffffff;\n"
			+" margin-top:25px;\n"
			+" margin-left:50px;\n"
			+" padding-left:10px;\n"
			+" padding-right:10px;\n"
			+" padding-bottom:6px;\n"
			+" padding-top:6px;\n"
			+" border-width:0px;\n"
			+" border-radius:4px;\n"
			+" font-size:14px;\n"
			+" font-weight:bold;\n"
			+" borderColor:transparent;\n"
			+"\n"
			+"}\n\n"
			+"#bannerright\n"
			+"{\n"
			+"	position:absolute;\n"
			+"	top:10px;\n"
			+"	right:20px; \n"
			+"}\n\n"
			
			+"#banner_bnt{\n"
			+" background:#3BB9FF;\n"
			+" color:#ffffff;\n"
			+" padding-left:10px;\n"
			+" padding-right:10px;\n"
			+" padding-bottom:6px;\n"
			+" padding-top:6px;\n"
			+" border-width:0px;\n"
			+" border-radius:4px;\n"
			+" font-size:14px;\n"
			+" borderColor:transparent;\n"
			+"\n"
			+"}\n\n\n"
			
			+"#banner_text{\n"
			+" float:right;\n"
			+" text-align:center;\n"
			+" font-size:14px;\n"
			+" padding-left:6px;\n"
			+" padding-right:6px;\n"
			+" padding-bottom:8px;\n"
			+" padding-top:8px;\n"
			+"\n"
			+"}\n\n"
			
			+"#banner_circle{\n"
			+"    float:left;\n"
			+"	width:16px; \n"
			+"	height:16px; \n"
			+"	border-radius:8px;\n"
			+"	margin-top:8px;\n"
			+"    background:#00ff00;\n"
			+"}\n\n"
			
			+"#divleft\n"
			+"{\n"
			+"    border-radius: 16px;\n"
			+"	float:left;\n"
			+"	width:49%;\n"
			+"	background:#ffffff;\n"
			+"	\n"
			+"}\n\n"
			
			+"#divright\n"
			+"{\n"
			+"    border-radius: 16px;\n"
			+"	float:right;\n"
			+"	width:49%;\n"
			+"	background:#ffffff;\n"
			+"	\n"
			+"    \n"
			+"}\n\n"
			
			+"#magindis\n"
			+"{\n"
			+"    margin-left:20px;\n"
			+"	margin-right:20px;\n"
			+"	margin-bottom:20px;\n"
			+"}\n\n"
			
			+"#magindis_content\n"
		    +"{\n"
			+"    margin:20px;\n"
			+"	background:#EAFAF1;\n"
			+"	border-radius: 8px;\n"
			+"	height:260px;\n"
			+"	 \n"
			+"}\n\n"
			
			+"#imgdownload\n"
			+"{\n"
			+"	float:right;\n"
			+"	width:32px;\n"
			+"	height:32px;\n"
			+"	padding:9px;\n"
			+"	vertical-align:middle;\n"
			+"	color:#606E85;\n"
			+"   \n"
			+"}\n\n"
			
			+"#imgshow\n"
			+"{\n"
			+"	color: #606E85;\n"
			+"	vertical-align:middle;\n"
			+"	width:50px;height:50px;\n"
			+"   \n"
			+"}\n\n\n"
			
			
			+"#img_center { \n"
			+"	clear: both; \n"
			+"	display: block; \n"
			+"	margin:auto; \n"
			+"	\n"
			+"} \n\n"
			
			+"#text_center { \n"
			+"	margin-top:10px;\n"
			+"	text-align:center;\n"
			+"} \n\n\n"

			
			+"#banner_center { \n"
			+"	text-align:center;\n"
			+"	background:#000000;\n"
			+"	padding-bottom:10px;\n"
			+"	padding-top:10px;\n"
			+"} \n\n"
			
			+"#plist\n"
			+"{\n"
			+"    padding: 10px; \n"
			+"	vertical-align:middle;\n"
			+"}\n\n"
			
			+"#phr\n"
			+"{\n"
			+"	color:#606E85; \n"
			+"	border-style:dashed;\n"
			+"    width:100%\n"
			+"}\n\n"
			
			+"*{\n"
			+"	margin: 0px;\n"
			+"	padding: 0px;\n"
			+"}\n\n\n"

			
			+"#dialog_style{\n"
			+"	width: 300px;\n"
			+"	height: 160px;\n"
			+"	border-radius: 4px;\n"
			+"	background: #606E85;\n"
			+"	position: fixed;\n"
			+"	color:#ffffff;\n"
			+"	top: 0px;\n"
			+"	left: 0px;\n"
			+"	right: 0px;\n"
			+"	bottom: 0px;\n"
			+"	margin: auto;\n"
			+"	visibility:hidden;\n"
			+"}\n\n"
			
			+"#dialog_bnt{\n"
			+" float:right;\n"
			+" text-align: center;\n"
			+" background-color:#336699;\n"
			+" color:#ffffff;\n"
			+" margin:8px;\n"
			+" padding:8px;\n"
			+" border-width:0px;\n"
			+" border-radius:4px;\n"
			+" position:absolute; \n"
			+" bottom:0px;\n"
			+" right:0px;\n"
			+"\n"
			+"}\n\n"
			
			+"#dialog_close{\n"
			+"\n"
			+"	 position:absolute; \n"
			+"     top:0px;\n"
			+"     right:0px;\n"
			+"	 margin-right:8px;\n"
			+"	 color:#ff0000;\n"
			+"\n"
			+"}\n\n"
			
			+"#dialog_text{\n"
			+"    width: 300px;\n"
			+"	height: 160px;\n"
			+"    position: fixed;\n"
			+"    top: 48%;\n"
			+"	text-align: center;\n"
			+"	color:#ffffff;\n"
			+"\n"
			+"}\n                            \n"
		                                            
						    +"#choose_bnt{\n"
						    +" text-align: center;\n"
						    +" background-color:#336699;\n"
						    +" color:#ffffff;\n"
						    +" font-size:10px;\n"
						    +" margin:8px;\n"
						    +" padding:8px;\n"
						    +" border:0;\n"
						    +" border-radius:4px;\n"
						    +"\n"
						    +"}\n\n\n"
						    
			
						    +"#send_bnt{\n"
						    +" text-align: center;\n"
						    +" background-color:#3BB9FF;\n"
						    +" color:#ffffff;\n"
						    +" margin-top:16px;\n"
						    +" padding-bottom:6px;\n"
						    +" padding-top:6px;\n"
						    +" padding-left:16px;\n"
						    +" padding-right:16px;\n"
						    +" border:0;\n"
						    +" border-radius:4px;\n"
						    +"\n"
						    +"}\n"
						    
						    +" function change(){ \n"
						    +"alert('test');  var fileup=document.getElementById(\"fileupload\").files[0];\n"
						    +"  document.getElementById(\"drag_name\").innerHTML=fileup.name;\n"
						    +"\n"
						    +"} \n"
									
									
			+"</style>";

}
