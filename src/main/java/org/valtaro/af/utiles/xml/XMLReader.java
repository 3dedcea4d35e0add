/*
 * Parses XML into a DOM Document and validates it against a W3C XML Schema file. Input comes from
 * a stream set with setInputStream or, when none is set, from the file path in archivo, and
 * getInputStream chooses between the two. validate() gets that stream and hands it to
 * validate(InputStream), which compiles the schema named by XMLSchema, parses the document through
 * read(InputStream) and checks the resulting DOM. Each failure while reading or validating is
 * rethrown as the framework Error carrying the exception's message.
 */
package org.valtaro.af.utiles.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLReader {
	private String archivo = "";
	private String XMLSchema ="";
	/*El XML se puede leer desde un archivo o desde un InputStream*/
	private InputStream inputStream = null;
	
	
	public void setArchivo (String sTexto){this.archivo = sTexto;}
	public String getArchivo () { return this.archivo;}
	
	public void setInputStream(InputStream is) {inputStream = is;}
	
	/**
	 * When no stream is stored, each call opens a new FileInputStream on archivo, and the caller
	 * must close it.
	 */
	public InputStream getInputStream () throws IOException {
		//Sin InputStream el XML se lee desde el archivo
		if (inputStream == null) return new FileInputStream(getArchivo());
		InputStream is = inputStream;
		//Me aseguro de que vuelve al inicio
		if (inputStream.markSupported()) inputStream.reset();
		return is;}
	
	public boolean hasInputStream () {return (inputStream != null);}
	
	
public void setXMLSchema (String sTexto){this.XMLSchema = sTexto;}
	
	
public String getXMLSchema () { return this.XMLSchema;}

public XMLReader 	(){}



public Vector validate() throws org.valtaro.af.framework.exception.Error {
	
		Vector error = new Vector();
		try {
			error =  validate(getInputStream());
			
		} catch (Exception ex )
		{
			throw new org.valtaro.af.framework.exception.Error (ex.getLocalizedMessage() );
		}
		
		return error;
	
}
/**
 * The schema file is compiled again on every call. A SAXParseException is rethrown with its public
 * id prefixed. Any other failure, including an Error thrown by read, is rethrown with its message.
 * On success the returned vector is empty, since every caught failure leaves by a throw.
 */
public Vector validate(InputStream inputStream) throws org.valtaro.af.framework.exception.Error {
	Vector<String> errors = new Vector<String>();
	
	try {
		 
		// 1. Lookup a factory for the W3C XML Schema language
		SchemaFactory factory = 
		    SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
	
		System.out.println( "xml schema path: "+getXMLSchema());
		// 2. Prepare the schema file as a stream. Here it's not 
		// resource-based
		Source schemaFile = new StreamSource(new File(getXMLSchema()));
		
		// 3. Compile the schema. 
		Schema schema = factory.newSchema(schemaFile);
		
		// 4. Get a validator from the schema.
		Validator validator = schema.newValidator();
	
		// 5. Parse the document you want to check.
							
		Source source = new DOMSource( read(inputStream));						

		// 6. Check the document 
		
		validator.validate(source);			
		
	}catch (SAXParseException e){throw new org.valtaro.af.framework.exception.Error ("PublicId: " + e.getPublicId() + " - " +  e.getLocalizedMessage());}
		catch (SAXException e) {errors.add(e.getLocalizedMessage());throw new org.valtaro.af.framework.exception.Error ( e.getLocalizedMessage());}
		catch (Exception e) {errors.add(e.getLocalizedMessage());throw new org.valtaro.af.framework.exception.Error ( e.getLocalizedMessage());}
				
	 return errors;

}


public Document read() throws org.valtaro.af.framework.exception.Error {
	Document doc = null;
	try {
		File file = new File (getArchivo() );
		
	InputStream input = new FileInputStream (file);
	
	doc = read(input);
	}catch (Exception ex) { 		ex.printStackTrace(); 		throw new org.valtaro.af.framework.exception.Error (ex.getMessage ());		}
return doc;

}
	/**
	 * Turning off external general entities, external parameter entities and external DTD loading
	 * stops the parser from fetching outside resources while it builds the tree.
	 */
	public Document read(InputStream inputStream) throws org.valtaro.af.framework.exception.Error	{
		Document doc = null;
		
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			//No resolver entidades ni DTDs externos
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = null;		
						
			// The parser receives a character stream, so the bytes are decoded as UTF-8 whatever
			// encoding the XML declaration names.
			InputStreamReader reader = 
			        new InputStreamReader(inputStream, 
			            Charset.forName("UTF-8"));
			

			is = new InputSource(reader);
		
			if (is == null) return null;
			
			is.setEncoding("UTF-8");			
			doc = db.parse(is);			
			// normalize merges adjacent text nodes and removes empty ones throughout the tree, so
			// callers see one text node for each run of text.
			doc.getDocumentElement().normalize();
			
				
		}catch (Exception ex) {ex.printStackTrace();System.out.println(ex.toString());   throw new org.valtaro.af.framework.exception.Error(ex.getLocalizedMessage());}
		return doc;
	}
}
