package com.bridezo.pcapandroid.core.net;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class InterceptPostJavascriptInterface {

	public InterceptPostJavascriptInterfaceDelegate delegate = null;
	
	public class FormRequestContents
	{
		public String method = null;
		public String json = null;
		public String enctype = null;
		
		public FormRequestContents(String method, String json, String enctype)
		{
			this.method = method;
			this.json = json;
			this.enctype = enctype;
		}
		
		public boolean isPost()
		{
			return (this.method != null && this.method.equalsIgnoreCase("POST"));
		}
	}
	
	public class AjaxRequestContents
	{
		public String method = null;
		public String body = null;
		public HashMap<String, String> bodyParams = new HashMap<String, String>();
		
		public AjaxRequestContents(String method, String body)
		{
			this.method = method;
			this.body = body;
			
			if(this.body != null && !this.body.isEmpty())
			{
				String[] params = this.body.split("&");
				if(params.length > 0) {
					for(String param: params) {
						String[] keyValueParts = param.split("=", 2);
						String key = null;
						try {
							key = URLDecoder.decode(keyValueParts[0], HttpUtils.UTF8());
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if(key != null && !key.isEmpty()) {
							String value = "";
							if(keyValueParts.length > 1) {
								try {
									value = URLDecoder.decode(keyValueParts[1], HttpUtils.UTF8());
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							
							// Remove extra slash at the end if needed.
							if(value != null && !value.isEmpty()) {
								int idx = value.length() - 1;
								if(value.charAt(idx) == '/') {
									value = value.substring(0, idx);
								}

								bodyParams.put(new String(key), new String(value));
							}
						}
					}
				}
			}
			
		}
		
		public boolean isPost()
		{
			return (this.method != null && this.method.equalsIgnoreCase("POST"));
		}
	}
	
	public interface InterceptPostJavascriptInterfaceDelegate
	{
		public void nextMessageIsFormRequest(FormRequestContents formRequestContents);
		public void nextMessageIsAjaxRequest(AjaxRequestContents ajaxRequestContents);
	}
	
	public InterceptPostJavascriptInterface(InterceptPostJavascriptInterfaceDelegate delegate)
	{
		this.delegate = delegate;
	}
	
	public static String javascriptHeader = null;
	
	public static String getJavascriptHeader(Context context) {
		if(javascriptHeader == null) {
			try {
				InputStream inputStream = context.getAssets().open("www/interceptheader.html");
				try {
					javascriptHeader = IOUtils.toString(inputStream);
				} finally {
					IOUtils.closeQuietly(inputStream);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return javascriptHeader;
	}
	
	public static Node javascriptNode = null;
	
	public static String insertJavascriptBeforeHeader(Context context, byte[] htmlBytes) {
		// Returns the original HTML if there's an error or no head element.
		String htmlString = new String(htmlBytes);
    	
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try
        {
	        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
	        InputSource inputSource = new InputSource();
	        inputSource.setCharacterStream(new StringReader(htmlString));
	        
	        Document htmlDocument = documentBuilder.parse(inputSource);
	        
	        NodeList headerNodes = htmlDocument.getElementsByTagName("head");
	        if(headerNodes.getLength() <= 0)
	        {
	        	return htmlString;
	        }
	        
	        if(javascriptNode == null) {
	        	if(javascriptHeader == null) {
	        		getJavascriptHeader(context);
	        	}
	        	if(javascriptHeader != null) {
	        		Element javascriptElement = htmlDocument.createElement("script");
	        		javascriptElement.setAttribute("type", "text/javascript");
	        		String rawContents = javascriptHeader.substring(31, javascriptHeader.length() - 9);
	        		Text text = htmlDocument.createTextNode(rawContents);
	        		javascriptElement.appendChild(text);
	        		javascriptNode = javascriptElement;
	        	}
	        }
	        if(javascriptNode != null && javascriptNode.getOwnerDocument() != htmlDocument) {
	        	htmlDocument.adoptNode(javascriptNode);
	        }
	        
	        DOMSource domSource = new DOMSource(htmlDocument);
	        StringWriter stringWriter = new StringWriter();
	        StreamResult streamResult = new StreamResult(stringWriter);
	        
	        TransformerFactory transformerFactory = TransformerFactory.newInstance();
	        Transformer transformer = transformerFactory.newTransformer();
	        DocumentType doctype = htmlDocument.getDoctype();
	        if(doctype != null) {
	        	transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doctype.getPublicId());
	        	transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doctype.getSystemId());
	        }
	        transformer.transform(domSource, streamResult);
	        return stringWriter.toString();
        } catch (ParserConfigurationException e) {
			e.printStackTrace();
        } catch (SAXException e) {
			e.printStackTrace();
        } catch (DOMException e) {
			e.printStackTrace();
        } catch (TransformerConfigurationException e) {
			e.printStackTrace();
        } catch (TransformerException e) {
			e.printStackTrace();
        } catch (IOException e) {
			e.printStackTrace();
        }
        
        return htmlString;
	}

	public static String insertJavascriptBeforeHeader(Context context, String htmlString) {
		// Returns the original HTML if there's an error or no head element.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(htmlString));

			Document htmlDocument = documentBuilder.parse(inputSource);

			NodeList headerNodes = htmlDocument.getElementsByTagName("head");
			if(headerNodes.getLength() <= 0)
			{
				return htmlString;
			}

			if(javascriptNode == null) {
				if(javascriptHeader == null) {
					getJavascriptHeader(context);
				}
				if(javascriptHeader != null) {
					Element javascriptElement = htmlDocument.createElement("script");
					javascriptElement.setAttribute("type", "text/javascript");
					String rawContents = javascriptHeader.substring(31, javascriptHeader.length() - 9);
					Text text = htmlDocument.createTextNode(rawContents);
					javascriptElement.appendChild(text);
					javascriptNode = javascriptElement;
				}
			}
			if(javascriptNode != null && javascriptNode.getOwnerDocument() != htmlDocument) {
				htmlDocument.adoptNode(javascriptNode);
			}

			DOMSource domSource = new DOMSource(htmlDocument);
			StringWriter stringWriter = new StringWriter();
			StreamResult streamResult = new StreamResult(stringWriter);

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.transform(domSource, streamResult);
			return stringWriter.toString();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return htmlString;
	}
	
	@JavascriptInterface
	public void customAjax(String method, String body) {
		Log.d("JavascriptInterface", "Submit data: " + method + " " + body);
		AjaxRequestContents ajaxRequestContents = new AjaxRequestContents(method, body);
		delegate.nextMessageIsAjaxRequest(ajaxRequestContents);
	}
	
	@JavascriptInterface
	public void customSubmit(String method, String data, String enctype) {
		Log.d("JavascriptInterface", "Submit data: " + data + "\t" + method + "\t" + enctype); // data => JSON-stringified data
		FormRequestContents formRequestContents = new FormRequestContents(method, data, enctype);
		delegate.nextMessageIsFormRequest(formRequestContents);
	}
}
