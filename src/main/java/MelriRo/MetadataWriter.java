/*
 * Builds an OData metadata (edmx/CSDL) document from resource entries that describe tables and
 * actions. The first writeEntry or writeFooter call writes the edmx and Schema header once, and
 * each entry then goes to action, singleton or entity-set output. EntityType, ComplexType and v4
 * Action elements go straight to output. Container members, Association elements and
 * AssociationSet elements pile up in the three string fields until writeFooter emits them and
 * closes the document, so the footer must follow every entry. _ODATAVersion picks the v4 or older
 * vocabulary at each step.
 */
package MelriRo;

import java.io.OutputStream;
import java.util.Vector;

public class MetadataWriter extends ServiceWriter
{
	/**
	 * Set before the header is built, so a header that fails is not retried by later entries.
	 */
	private boolean gbMDInit = false;
	public  OutputStream outputStream = null;
	private ResourceEntry dataSource = null;
	/**
	 * Entity sets, singletons and function or action imports, emitted inside EntityContainer by
	 * writeFooter.
	 */
	private String entitySetXml = "";
	/**
	 * Collects Association elements from associationXml; filled only below OData 4.0.
	 */
	private String navigationXml = "";
	/**
	 * Filled as a side effect of associationXml and emitted after entitySetXml inside the
	 * container.
	 */
	private String associationSetXml = "";


	@Override
	public void writeEntry(RequestContext context, ResourceEntry entry) throws ProcessingException {
		if(!gbMDInit) initMetadata(context);
		String actionval = entry.getProperty("odata:type");
		// A singleton entry needs a version above 3.0; at 3.0 or below it falls through and is
		// written as an ordinary entity set.
		if (actionval!=null && actionval.equals("action")){
			writeAction(context, entry);
		}
		else if (actionval!=null && actionval.equals("singleton")&& _ODATAVersion>3.0){
			writeEntitySet(context, entry, true);
		}
		else
		{
			writeEntitySet(context, entry, false);
		}
	}
	@Override
	protected void reportError(RequestContext context, ProcessingException e)
	{
		// Only the log is flushed; nothing is added to output here.
		LogManager.getInstance().getLog().flush();
	}
	
	private void initMetadata(RequestContext context) throws ProcessingException{
		gbMDInit = true;
		try{
			if(dataSource == null){
				dataSource = context.getEntry();
			}
			
			// The content type is set only when the context carries an _httpheaders object.
			if (context.getObject("_httpheaders") != null){
				context.getObject("_httpheaders").setHeader("Content-Type", "application/xml;charset=utf-8");
			}
			
			
			if(_NAMESPACE==null || _NAMESPACE.length()<=0) _NAMESPACE="ServiceDB";
			// Three headers: 4.0 and up gets the v4 namespaces, exactly 3.0 gets the v3 form, and
			// every other value, such as 2.0 or 3.5, gets the 2.0 header.
			if(_ODATAVersion>=4.0)
			{
				output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
						+"<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\">\r\n"
						+"  <edmx:DataServices>\r\n"
						+"    <Schema Namespace=\""+_NAMESPACE+"\" xmlns=\"http://docs.oasis-open.org/odata/ns/edm\">\r\n"
						);
			}
			else if(_ODATAVersion==3.0){
				output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
						+"<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">\r\n"
						+"  <edmx:DataServices m:DataServiceVersion=\"3.0\" m:MaxDataServiceVersion=\"3.0\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\r\n"
						+"    <Schema Namespace=\""+_NAMESPACE+"\" xmlns=\"http://schemas.microsoft.com/ado/2009/11/edm\">\r\n"
						);
			}else{
				
				output.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n"
						+"<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">\r\n"
						+"    <edmx:DataServices xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\" m:DataServiceVersion=\"2.0\">\r\n"
						+"        <Schema Namespace=\""+_NAMESPACE+"\" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\" xmlns=\"http://schemas.microsoft.com/ado/2007/05/edm\">\r\n"
						);
			}
		}
		catch (ProcessingException ppe)
		{
			handleError(context, ppe);
		}
	}

	
	/**
	 * Maps a column type to an Edm type by lowercase prefix or suffix tests, where order decides
	 * the result: "int64" is tested before "int" because it also starts with "int", so "Int64"
	 * gives Edm.Int64 and "integer" gives Edm.Int32. An empty size becomes "Max", and a key column
	 * is always written Nullable="false".
	 */
	private String propertyXml(String sfName, String sfType, String sfSize, String sfIsKey, String sfIsNullable)
	{    
		String csize = StringUtil.isEmpty(sfSize)?"Max":sfSize;
		String sNullable = sfIsNullable.toLowerCase();
		if(sfIsKey.toLowerCase().equals("true"))
			sNullable="false";
		String sProperty = "\t<Property Name=\""+sfName+"\" Type=\"";
		String sfType_L = sfType.toLowerCase().trim();
		
		
		// In v4 only the exact type "date" becomes Edm.Date; "datetime" skips this and reaches the
		// next test.
		if(_ODATAVersion>=4.0 &&sfType_L.equals("date")) {
			sProperty +="Edm.Date\" Nullable=\"" +sNullable+"\"";
		}
		else if(sfType_L.startsWith("date") || sfType_L.startsWith("datetime") ) {
			
			// Any other "date..." type, such as "datetime", gives Edm.DateTimeOffset in v4 and
			// Edm.DateTime below it.
			sProperty +="Edm.DateTime"+(_ODATAVersion>=4.0?"Offset":"")+"\" Nullable=\"" +sNullable+"\"";
		}
		else if(sfType_L.equals("time")){
			
			sProperty +="Edm.Time"+(_ODATAVersion>=4.0?"OfDay":"")+"\" Nullable=\"" +sNullable+"\"";
		}
		else if(sfType_L.startsWith("int64") || sfType_L.startsWith("long") ) {
			sProperty +="Edm.Int64\" Nullable=\"" +sNullable+"\"";
		}
		else if(sfType_L.startsWith("int") || sfType_L.startsWith("integer") ) {
			sProperty +="Edm.Int32\" Nullable=\"" +sNullable+"\"";
		}
		else if(sfType_L.startsWith("double") ) {
			sProperty +="Edm.Double\" Nullable=\"" +sNullable+"\"";
		}
		else if(sfType_L.startsWith("bool") || sfType_L.startsWith("boolean") ) {
			sProperty +="Edm.Boolean\" Nullable=\"" +sNullable+"\"";
		}
		else if(sfType_L.startsWith("decimal") )  {
			sProperty +="Edm.Decimal\" Nullable=\"" +sNullable+"\"";
		}
		else if(sfType_L.endsWith("binary") )  {
			sProperty +="Edm.Binary\" Nullable=\"" +sNullable+"\" MaxLength=\""+csize+"\" ";
			if(_ODATAVersion<4.0) sProperty += "FixedLength=\"false\" ";
		}
		else if(sfType_L.endsWith("guid") )  {
			sProperty +="Edm.Guid\" Nullable=\"" +sNullable+"\"";
		}
		else{
			// Unmatched types, such as "varchar", fall back to Edm.String with a MaxLength.
			sProperty +="Edm.String\" Nullable=\"" +sNullable+"\" MaxLength=\""+csize+"\" ";
			if(_ODATAVersion<4.0) sProperty += "FixedLength=\"false\" ";
		}
		sProperty +="/>\r\n";
		return sProperty;
	}

	/**
	 * Reads per-column data from parallel vectors by index i, so each odata:* vector needs at
	 * least as many items as odata:cname. With no column names it returns before the container
	 * entry is added.
	 */
	private void writeEntitySet(RequestContext context,ResourceEntry entry, boolean bSingleton) throws ProcessingException
	{
		Vector fnames = entry.getValues("odata:cname", false);
		String tname = entry.getProperty("odata:table");
		String strKeyRefs = "";            
		String strProperties = "";         
		String strverProperty = "";        
		Vector vairs = null;               
		String strNavProperties = ""; 
		if (fnames == null) return;

		entitySetXml += _INDENT2 + "<"+(bSingleton?"Singleton":"EntitySet") +" Name=\""+tname+"\" "+(bSingleton?"Type":"EntityType")+"=\""+_NAMESPACE+"."+tname+"\" />\r\n";

		for (int i = 0; i < fnames.size(); i++)
		{
			String fName = StringUtil.normalizeName((String)fnames.get(i));
			String sfIsKey =   (String)entry.getValues("odata:iskey", false).elementAt(i);
			String sfIsNullable =   (String)entry.getValues("odata:isnullable", false).elementAt(i);
			String sfType =   (String)entry.getValues("odata:cdatatype", false).elementAt(i);
			String sfSize =   (String)entry.getValues("odata:csize", false).elementAt(i);
			String sRelations =   (String)entry.getValues("odata:relationships", false).elementAt(i);

			if(sfIsKey.toLowerCase().equals("true"))
			{
				strKeyRefs += _INDENT3+"<PropertyRef Name=\""+fName+"\" />\r\n";
			}
			strProperties +=propertyXml(fName,sfType, sfSize, sfIsKey, sfIsNullable);
			
			
			if(DriverUtil.isBlank(sRelations))
				continue;
			// Each parsed relation gives a navigation property, and below v4 also an association.
			// Both use k+1, so the two names line up; k restarts at zero for every column.
			vairs = RelationInfo.parse(sRelations);
			if(vairs==null) continue;
			for(int k=0;k<vairs.size();k++){
				RelationInfo ai = (RelationInfo)vairs.get(k);
				strNavProperties+= this.navigationPropertyXml(ai,tname,k);
			}
			if(vairs!=null && _ODATAVersion<4.0) //associations not supported in odata v4.0
			{
				for(int k=0;k<vairs.size();k++){
					RelationInfo ai = (RelationInfo)vairs.get(k);
					navigationXml += this.associationXml(ai,tname,k);
				}
			}
		}
		// Assembled as Key, then properties, then navigation properties, and written to output at
		// once, ahead of the container that writeFooter adds.
		strverProperty = _INDENT1 + "<EntityType Name=\""+tname+"\">\r\n";
		strverProperty += _INDENT2+"<Key>\r\n";
		strverProperty += strKeyRefs;
		strverProperty += _INDENT2+"</Key>\r\n";
		strverProperty += strProperties;
		strverProperty += strNavProperties;
		strverProperty += _INDENT1 + "</EntityType>\r\n";

		output.append(strverProperty);

		flush(context);
	}

	/**
	 * Returns the Association element and, as a side effect, appends the matching AssociationSet
	 * to associationSetXml. For table Orders, relation Customer to Customers and Num 0, the name
	 * is ns_Orders_Customer_1, with roles Customers_Orders and Orders_Customers.
	 */
	private String associationXml(RelationInfo relinfo,String tablename,int Num)
	{
		StringBuilder Asso = new StringBuilder();
		String AName = _NAMESPACE+"_"+tablename+"_"+relinfo.name+"_"+(Num+1);
		String SName = "",EName="";
		String str1 = "0..1",str2="*";
		if(relinfo!=null)
		{
			AName = _NAMESPACE+"_"+tablename+"_"+relinfo.name+"_"+(Num+1);
			SName = tablename+"_"+relinfo.name+"_"+relinfo.targetTable+"_"+(Num+1);
			EName = tablename;
			// Cardinality 0 gives the target end "*" and this table "0..1"; any other value gives
			// target "0..1" and this table "*".
			if(relinfo.cardinality==0)
			{
				str1 = "*";
				str2 = "0..1";
			}

		}
		Asso.append("<Association Name=\""+AName+"\">");
		Asso.append("<End Type=\""+_NAMESPACE+"."+relinfo.targetTable+"\" Role=\""+relinfo.targetTable+"_"+tablename+"\" Multiplicity=\""+str1+"\" />");
		Asso.append("<End Type=\""+_NAMESPACE+"."+EName+"\" Role=\""+EName+"_"+relinfo.targetTable+"\" Multiplicity=\""+str2+"\" />");
		Asso.append("</Association>");

		StringBuilder sAssoSet = new StringBuilder();
		sAssoSet.append(_INDENT2+"<AssociationSet Name=\""+SName+"\" Association=\""+_NAMESPACE+"."+AName+"\">\r\n");
		sAssoSet.append(_INDENT3+"<End Role=\""+relinfo.targetTable+"_"+tablename+"\" EntitySet=\""+relinfo.targetTable+"\" />\r\n");
		sAssoSet.append(_INDENT3+"<End Role=\""+tablename+"_"+relinfo.targetTable+"\" EntitySet=\""+tablename+"\" />\r\n");
		sAssoSet.append(_INDENT2+"</AssociationSet>\r\n");
		associationSetXml+=sAssoSet.toString();
		return Asso.toString();
	}

	private String navigationPropertyXml(RelationInfo relinfo,String tablename,int num)
	{
		StringBuilder nxml = new StringBuilder();

		//navigation property
		nxml.append("<NavigationProperty Name=\""+relinfo.name+"\" ");
		// v4 names the target type directly and wraps it in Collection(...) when cardinality is 0.
		if(_ODATAVersion>=4.0) //v4 uses a Type instead of relationship roles
		{
			String sTypeName = _NAMESPACE+"."+relinfo.targetTable;
		 	if(relinfo.cardinality==0) //one to many
		 		sTypeName="Collection("+sTypeName+")";
			nxml.append("Type=\""+sTypeName+"\"/>");
		}
		else
		{
			// Rebuilt with the same pattern as associationXml, so Relationship, ToRole and
			// FromRole point at the association written for this relation.
			String AName = _NAMESPACE+"_"+tablename+"_"+relinfo.name+"_"+(num+1);
			nxml.append("Relationship=\""+_NAMESPACE+"."+AName+"\" ");
			nxml.append("ToRole=\""+relinfo.targetTable+"_"+tablename+"\" ");
			nxml.append("FromRole=\""+tablename+"_"+relinfo.targetTable+"\"/>");
		}
		
		return nxml.toString();
	}
	
	/**
	 * Input parameters become Edm.String Parameter elements, and output parameters become
	 * Edm.String properties of a ComplexType named action name plus "Output". A parameter whose
	 * mode is neither input nor output is skipped.
	 */
	private void writeAction(RequestContext context,ResourceEntry entry) throws ProcessingException
	{
		Vector fnames = entry.getValues("odata:pname", false);
		String actionName = entry.getProperty("odata:action");
		if (fnames == null) return;
		Vector outputParamNames = new Vector();
		StringBuilder actionParams = new StringBuilder();
		for (int i = 0; i < fnames.size(); i++)
		{
			String fName = (String)fnames.get(i);
			String sfRequired =   (String)entry.getValues("odata:prequired", false).elementAt(i);
			String sfMode =   (String)entry.getValues("odata:pmode", false).elementAt(i);
			if (sfMode.equalsIgnoreCase("input")){
			//write out the parameters here
			
			actionParams.append(_INDENT3+"<Parameter Name=\""+fName+"\" Type=\"Edm.String\" ");
	            	if (_ODATAVersion < 4.0)
	            		actionParams.append("Mode=\"In\" ");
			if (sfRequired != null  && sfRequired.equalsIgnoreCase("true")){
				actionParams.append("Nullable=\"false\" ");
			}
			actionParams.append("/>\r\n");
			}else if (sfMode.equalsIgnoreCase("output"))
			{
				outputParamNames.add(fName);
			}
		}//for each pname
		// The complex type goes into the schema only when at least one output parameter exists,
		// and only then do the ReturnType references below name it.
		if(outputParamNames.size()>0)
		{
			StringBuilder sbLocal = new StringBuilder(_INDENT2+"<ComplexType Name=\""+actionName+"Output\">\r\n");
			for(int i=0;i<outputParamNames.size();i++)
			{
				sbLocal.append(_INDENT3+"<Property Name=\""+outputParamNames.get(i)+"\" Type=\"Edm.String\"/>\r\n");
			}
			sbLocal.append(_INDENT2+"</ComplexType>\r\n");
			
			output.append(sbLocal.toString());
		}

		// Below v4 the parameters are nested inside the container's import element. In v4 the
		// container entry only points at an Action element written to the schema.
		if (_ODATAVersion < 4.0)
		{
			entitySetXml += _INDENT2+"<"+(functionImportTag())+" Name=\""+actionName+"\" ";			
			if(outputParamNames.size()>0) //if there are output parameters
			{
				entitySetXml +="ReturnType=\"Collection("+_NAMESPACE+"."+actionName+"Output)\"";			
			}			
			entitySetXml +=">\r\n";
        		
        		
			entitySetXml += _INDENT3 + actionParams.toString();					
			
				entitySetXml+= _INDENT2+"</"+(functionImportTag())+">\r\n";
		}else{ //>=4.0
			entitySetXml += _INDENT2+"<"+(functionImportTag())+" Name=\""+actionName+"\" Action=\""+_NAMESPACE+"."+actionName+"\" />\r\n";
			
			StringBuilder sbLocalO = new StringBuilder();
			sbLocalO.append(_INDENT2+"<Action Name=\""+actionName+"\" IsBound=\"false\">\r\n");
			sbLocalO.append(actionParams.toString());
			if(outputParamNames.size()>0)
			{
				sbLocalO.append(_INDENT3+"<ReturnType Type=\"Collection("+_NAMESPACE+"."+actionName+"Output)\" />\r\n");
			}
			sbLocalO.append(_INDENT2+"</Action>\r\n");
			
			
			output.append(sbLocalO.toString());
		}
	}

	/**
	 * Runs initMetadata itself, so a request with no entries still yields a complete, empty
	 * schema.
	 */
	@Override
	protected void writeFooter(RequestContext context) throws ProcessingException
	{
		if(!gbMDInit) initMetadata(context);
		// Order matters: associations sit in the schema before the container, which holds sets and
		// imports first and association sets last. The closing tags match the header's Schema,
		// DataServices and Edmx.
		output.append(navigationXml);
		output.append(_INDENT1+"<EntityContainer Name=\""+_NAMESPACE+"\""+(_ODATAVersion<4.0?" m:IsDefaultEntityContainer=\"true\"":"")+">\r\n");
		output.append(entitySetXml);
		output.append(associationSetXml);
		output.append(_INDENT1+"</EntityContainer>\r\n"
				+"    </Schema>\r\n"
				+"  </edmx:DataServices>\r\n"
				+"</edmx:Edmx>\r\n");
	}

}
