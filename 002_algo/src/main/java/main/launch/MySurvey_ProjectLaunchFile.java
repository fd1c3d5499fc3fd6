/*
 * Reads and writes the XML launch file of a survey project and holds its values in memory for the
 * rest of the program. A File or folder is first resolved to a concrete launch file, then
 * read_MySurveyPROJECTFILE_XML parses it. Known project keys go into one PropertyMap, and unknown
 * non-blank ones go into a second map that writeMySurveyProjectLaunchFile writes back. A site root
 * instead yields lazily loaded sub-projects and multi-campaign groups. The OutputFormat enum
 * decides the root tag, version attribute and project IDs of each written variant, a secured block
 * of link data is built, encrypted and decoded through the crypted-data accessors, and writes
 * first back up an existing file.
 */
package main.launch;

import unnamed.PropertyMap;
import app.project.MySurveyProject;
import app.project.RvMultiCampaign;
import app.project.RvProjectManager;

import io.files.RvCryptString;
import io.project.IRvProject;
import io.util.RvUtilFormat;
import io.xml.RvXmlHelper;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import license.MySurvey_versionInfo;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rv3D.NotNull;

import system.MySurveyConfiguration;

import util.MslConversionInfo;
import util.RvDebug;
import util.RvUtilFile;
import util.gen.RvUtil;
import util.gen.RvUtilDate;
import util.graphics.RvColorHelper;
import util.images.IRvFileExt;
import util.logging.Rvlog;
import util.orga.LicenceVersion;

/**
 * Fichier de lancement d'un projet MySurvey : lecture et écriture des variables du projet (myp, vyp, site).
 */

public class MySurvey_ProjectLaunchFile {

    // ##########################################################################
    // ##########################################################################
    public static enum OutputFormat {

        /**
         * The four variants a project can be written as. Each constant fixes its root tag, its
         * file extension, a default file name and how the project ID is derived from the
         * MySurveyProject. MYP never writes an empty ID: when the project has none,
         * getProjectID(true) is asked for one and the substitution is logged.
         */
        MYP("2.0", "MySurvey.myp") {
            @Override
            public String determineProjectID(MySurveyProject project) {
                String projectID = project.getProjectID();
                if (RvUtil.isNullOrEmpty(projectID)) {
                    // fail-safe : assign a new ID to myp
                    projectID = project.getProjectID(true);
                    Rvlog.logger.info("Attention, l'ID du projet n'était pas renseigné, création de l'ID par défaut");
                }
                return projectID;
            }

            @Override
            public String getXmlTagName() {
                return "MySurvey";
            }

            @Override
            public IRvFileExt.RvFileExt getExtension() {
                return RvUtilFormat.EXT_MYP;
            }
        },

        /**
         * VYP always gets a fresh ID of type VIRTUAL_SURVEY. Its parent is the source project's
         * own ID, forced through getProjectID(true), rather than the project's stored parent.
         * writeMySurveyProjectLaunchFile aborts a VYP write whose parent comes back empty.
         */
        VYP("1.0", "Visu.vyp") {
            @Override
            public String determineProjectID(MySurveyProject project) {
                return project.createProjectID(IRvProject.ProjectType.VIRTUAL_SURVEY);
            }
            @Override
            public String determineParentProjectID(MySurveyProject project) {
                if( project != null )
                    return project.getProjectID(true);
                return null;
            }
            @Override
            public String getXmlTagName() {
                return "VirtualSurvey";
            }

            @Override
            public IRvFileExt.RvFileExt getExtension() {
                return RvUtilFormat.EXT_VYP;
            }
        },
        
        /**
         * SITE_MYP yields a null ID when the project is not in site mode, and otherwise the
         * existing ID without creating one. SITE_XML below delegates to this rule, so both site
         * variants agree.
         */
        SITE_MYP("1.0", "MySurveySite.myp") {
            @Override
            public String determineProjectID(MySurveyProject project) {
                if( !project.isSiteMode() )
                    return null;
                return project.getProjectID(false);
            }

            @Override
            public String getXmlTagName() {
                return "MySurveySite";
            }

            @Override
            public IRvFileExt.RvFileExt getExtension() {
                return RvUtilFormat.EXT_MYP;
            }
        },

        /**
         * Same root tag as SITE_MYP but with the XML extension and its own default file name;
         * getLaunchFileIntoDir looks for both site default names when searching a folder.
         */
        SITE_XML("1.0", "MySurveySite.xml") {
            @Override
            public String determineProjectID(MySurveyProject project) {
                return SITE_MYP.determineProjectID(project);
            }

            @Override
            public String getXmlTagName() {
                return "MySurveySite";
            }

            @Override
            public IRvFileExt.RvFileExt getExtension() {
                return RvUtilFormat.EXT_XML;
            }
        };

        /**
         * The version is written on the root under the attribute named by getXmlAttributeName; the
         * default name is the file looked up in a folder for the site variants.
         */
        private String m_version;
        private String m_defaultFileName;

        private OutputFormat(String fileVersion, String defaultName) {
            this.m_version = fileVersion;
            this.m_defaultFileName = defaultName;
        }

        public String getVersion() {
            return m_version;
        }

        /**
         * Joins the constant name with "version", so MYP gives "MYPversion" and VYP gives
         * "VYPversion". The reader in getAndCompileGlobalInfo only picks up the "MYPversion"
         * attribute.
         */
        public String getXmlAttributeName() {
            return this.name().concat("version");
        }

        public String getDefaultFileName() {
            return this.m_defaultFileName;
        }

        abstract public String determineProjectID(MySurveyProject project);

        abstract public String getXmlTagName();

        /**
         * Default parent rule used by MYP and both site variants: the project's stored parent ID,
         * or null when no project is given. Only VYP overrides it.
         */
        public String determineParentProjectID(MySurveyProject project) {
            if( project != null )
                return project.getParentProjectID();
            return null;
        }
        
        abstract public IRvFileExt.RvFileExt getExtension();
    }

    // ##########################################################################
    // ##########################################################################

    public MySurvey_ProjectLaunchFile(File launchFile, boolean readExistingFile, boolean multiProjectOnly) {      
        // The given path may be a folder or a file, and getLaunchFileFromPath turns it into the
        // launch file or null. With readExistingFile set the file is parsed at once, so the
        // getters are already filled when the constructor returns.
        launchFile = getLaunchFileFromPath(launchFile, multiProjectOnly);
        setMySurveyLaunchFile(launchFile, readExistingFile);
    }

    /**
     * Folder holding the launch file; it stays null until setMySurveyLaunchFile sees an existing
     * file that has a parent.
     */
    private Path m_pathProjectLaunch = null;
    public Path getMySurveyLaunchFilePath() {
        return m_pathProjectLaunch;
    }
    private File m_fileProjectLaunch = null;
    public File getMySurveyLaunchFile() {
        return m_fileProjectLaunch;
    }
    /**
     * A null file leaves the previous state untouched. The file is stored even if it does not
     * exist yet, so a new launch file can be written to it later. The folder is recorded, and the
     * file read, only when it already exists on disk.
     */
    public void setMySurveyLaunchFile(File launchFile, boolean readExistingFile) {
        if (launchFile == null) {
            return;
        }
        m_fileProjectLaunch = launchFile;
        Path parentfolder = launchFile.toPath().getParent();
        if (launchFile.exists() && (parentfolder != null)) {
            m_pathProjectLaunch = parentfolder;
            if (readExistingFile) {
                read_MySurveyPROJECTFILE_XML();
            }
        }
    }
    /**
     * Copies the launch file next to itself under a time-stamped name: "project.myp" becomes
     * "project_<yyyyMMdd_HHmmss>.mypbak", with "bak" appended to the file's own extension. Two
     * backups in the same second overwrite each other because REPLACE_EXISTING is set, and file
     * attributes are copied too. Returns false when the file is missing or the copy fails; the
     * IOException is only logged at debug level.
     */
    public boolean createBackup() {
        boolean success = false;
        String parentfolder = m_fileProjectLaunch.getParent();
        if (m_fileProjectLaunch.exists() && (parentfolder != null) ) {
            Date dt = new Date();
            String fdt = new SimpleDateFormat("yyyyMMdd_HHmmss").format(dt);
            String fname = FilenameUtils.removeExtension(m_fileProjectLaunch.getName());
            String fext = FilenameUtils.getExtension(m_fileProjectLaunch.getName());
            String destFileName = fname + "_" + fdt + "."+fext+"bak";
            File destFile = new File(parentfolder+File.separator+destFileName);
            CopyOption[] options = new CopyOption[]{StandardCopyOption.REPLACE_EXISTING,
                            StandardCopyOption.COPY_ATTRIBUTES
            };
            try {
                Files.copy(m_fileProjectLaunch.toPath(), destFile.toPath(), options);
                success = true;
            } catch (IOException ex) {
                Rvlog.logger.debug(Rvlog.toString(ex));
            }
        }
        return success;
    }

    // ##########################################################################
    // ##########################################################################

    private PropertyMap m_LaunchFileVariables = new PropertyMap();
    /**
     * m_LaunchFileVariables holds the values of known project keys read from the file, keyed by
     * their XML tag names. The typed get_XML_PROJECT_* getters read from it, each with its own
     * fallback.
     */
    public PropertyMap get_LaunchVariables(){
        return m_LaunchFileVariables;
    }
    private PropertyMap m_AddedLaunchFileVariables = new PropertyMap();
    /**
     * Holds child elements of the project node whose tag is not a known key, with their trimmed
     * text. writeMySurveyProjectLaunchFile writes each of them back as an element, so tags this
     * class does not handle survive a read-write round trip.
     */
    public PropertyMap get_addedLaunchVariables(){
        return m_AddedLaunchFileVariables;
    }
    // ###############################################################################
    // les clefs XML
    // ###############################################################################
    private final String XML_PROJECT_NAME_KEY = "name";
    /**
     * These tag names stay final and are initialised with literals because readProjectinfo and
     * getMslMssLinked use them as switch case labels, which Java accepts only for constant
     * expressions.
     */
    private final String XML_PROJECT_KEY_KEY = "key";
    private final String XML_PROJECT_ID_KEY = "id";
    private final String XML_PROJECT_OWNER_KEY = "owner";
    private final String XML_ROOTPATH_KEY = "rootpath";
    private final String XML_PROJECT_SITE_KEY = "site";
    private final String XML_PROJECT_SITEOWNER_KEY = "siteowner";
    private final String XML_PROJECT_SITEAREA_KEY = "sitearea";
    private final String XML_PROJECT_SITEPALIER_KEY = "palier";
    private final String XML_PROJECT_PARENT_KEY_KEY = "parentkey";
    private final String XML_PROJECT_PARENT_ID_KEY = "parentid";
    private final String XML_PROJECT_DESCRIPTION_KEY = "description";
    private final String XML_PROJECT_SURVEYDATE_KEY = "surveydate";
    private final String XML_PROJECT_SURVEYORNAME_KEY = "surveyor";
    private final String XML_PROJECT_STATIONSQUANTITY_KEY = "stations";
    private final String XML_PROJECT_UHD_KEY = "panosUHD";
    private final String XML_PROJECT_CUSTOMER_KEY = "customer";
    private final String XML_PROJECT_CUSTOMERMAIL_KEY = "customermail";
    private final String XML_PROJECT_TRIPODHEIGHT = "tripodheight";
    private final String XML_PROJECT_PRODUCER_KEY = "producer";
    private final String XML_PROJECT_PRODUCERMAIL_KEY = "producermail";
    private final String XML_PROJECT_PRODUCTIONDATE_KEY = "productiondate";
    private final String XML_PROJECT_MODIFIEDBY_KEY = "modifiedby";
    private final String XML_PROJECT_MODIFIEDDATE_KEY = "modifieddate";
    private final String XML_PROJECT_MSL_KEY = "msl";
    private final String XML_PROJECT_MSS_KEY = "mss";
    private final String XML_PROJECT_ISLICENCED_KEY = "projectlic";
    private final String XML_PROJECT_ISOBFUSCATED_KEY = "obfuscated";
    private final String XML_PROJECT_VERSION_KEY = "version";
    private final String XML_PROJECT_PATH_KEY = "projectpath";
    private final String XML_PROJECT_DATAFOLDER_KEY = "datafolder";
    private final String XML_PROJECT_PATH_DEPRECATEDKEY = "path"; // deprecated key used in old myp files
    private final String XML_PROJECT_ISONLOCALPATH_KEY = "islocalpath";
    private final String XML_PROJECT_CRYPTEDDATA_KEY = "secureddata";
    private final String XML_PROJECT_UPDATES_KEY = "Updates";
    

    /**
     * These values are derived while reading rather than copied from one tag.
     * clear_LaunchFileVariablesKeys puts each back to the initial value shown here, so each read
     * starts from the same defaults.
     */
    private String XMLUSER_FOLDERPREFIX = "USER_";
    private String XML_PROJECT_SITEPATH = null;
    private String XML_PROJECT_DATAFOLDER = "DATA";
    private boolean XML_PROJECT_ISONLOCALPATH = false;
    /**
     * Set while reading when the file used the old "path" tag or lacks a secureddata element,
     * telling callers that the file should be rewritten in the current layout.
     */
    private boolean XML_FILE_NEEDSTOBEUPDATED_DATAPATH = false;
    private boolean XML_FILE_NEEDSTOBEUPDATED_SECUREDACCESS = false;
    private String XML_GENERATOR_VERSION = null;
    private String XML_GENERATOR_DATE = null;
    private String XML_GENERATOR_MYSURVEYVersion = null;
    private String XML_MYPversion = null;
    private String XML_PROJECT_PRODUCER_DEFAULT = "Acme Imaging Works";
    private String XML_PROJECT_PRODUCERMAIL_DEFAULT = "support@acme-imaging.example";
    private String XML_PROJECT_CRYPTEDDATA = "";
    private String XML_PROJECT_CRYPTEDDATAVERSION = "";

    /**
     * Raw lookup by tag name. A key that was never read, or that was stored in the added-variables
     * map instead, yields an empty string.
     */
    public String get_XML_VALUE(String key){
        return m_LaunchFileVariables.getString(key, "");
    }
    public String get_XMLUSER_FOLDERPREFIX(){
        return this.XMLUSER_FOLDERPREFIX;
    }
    public boolean is_XML_FILE_NEEDSTOBEUPDATED_DATAPATH() {
        return this.XML_FILE_NEEDSTOBEUPDATED_DATAPATH;
    }
    public boolean is_XML_FILE_NEEDSTOBEUPDATED_SECUREDACCESS() {
        return this.XML_FILE_NEEDSTOBEUPDATED_SECUREDACCESS;
    }
    public String get_XML_PROJECT_SITEPATH(){
        return this.XML_PROJECT_SITEPATH;
    }
    public String get_XML_PROJECT_DATAFOLDER(){
        return this.XML_PROJECT_DATAFOLDER;
    }
    public boolean get_XML_PROJECT_ISONLOCALPATH(){
        return this.XML_PROJECT_ISONLOCALPATH;
    }
    public String get_XML_GENERATOR_VERSION() {
        return XML_GENERATOR_VERSION;
    }
    public String get_XML_GENERATOR_DATE() {
        return XML_GENERATOR_DATE;
    }
    public String get_XML_GENERATOR_MYSURVEYVersion() {
        return XML_GENERATOR_MYSURVEYVersion;
    }
    /**
     * Falls back to "undefined" rather than an empty string when the file had no id element.
     */
    public String get_XML_PROJECT_ID(){
        return m_LaunchFileVariables.getString(this.XML_PROJECT_ID_KEY, "undefined");
    }
    public String get_XML_PROJECT_NAME(){
        return m_LaunchFileVariables.getString(this.XML_PROJECT_NAME_KEY, "");
    }
    public String get_XML_PROJECT_OWNER(){
        return m_LaunchFileVariables.getString(this.XML_PROJECT_OWNER_KEY, "");
    }
    public String get_XML_PROJECT_CUSTOMER(){
        return m_LaunchFileVariables.getString(this.XML_PROJECT_CUSTOMER_KEY, "");
    }
    /**
     * The producer and its mail fall back to built-in defaults when the file carries neither.
     */
    public String get_XML_PROJECT_PRODUCER(){
        return m_LaunchFileVariables.getString(this.XML_PROJECT_PRODUCER_KEY, this.XML_PROJECT_PRODUCER_DEFAULT);
    }
    public String get_XML_PROJECT_PRODUCERMAIL(){
        return m_LaunchFileVariables.getString(this.XML_PROJECT_PRODUCERMAIL_KEY, this.XML_PROJECT_PRODUCERMAIL_DEFAULT);
    }
    public String get_XML_PROJECT_SURVEYDATE(){
        return m_LaunchFileVariables.getString(this.XML_PROJECT_SURVEYDATE_KEY, "");
    }
    /**
     * "-1" signals that the file had no version element.
     */
    public String get_XML_PROJECT_VERSION(){
        return m_LaunchFileVariables.getString(this.XML_PROJECT_VERSION_KEY, "-1");
    }
    public String get_XML_PROJECT_STATIONSQUANTITY(){
        return m_LaunchFileVariables.getString(this.XML_PROJECT_STATIONSQUANTITY_KEY, "");
    }
    public String get_XML_PROJECT_KEY() {
        return m_LaunchFileVariables.getString(this.XML_PROJECT_KEY_KEY, "");
    }
    public String get_XML_PROJECT_SITE() {
        return m_LaunchFileVariables.getString(this.XML_PROJECT_SITE_KEY, "");
    }
    public String get_XML_PROJECT_SITEOWNER() {
        return m_LaunchFileVariables.getString(this.XML_PROJECT_SITEOWNER_KEY, "");
    }
    public String get_XML_PROJECT_SITEAREA() {
        return m_LaunchFileVariables.getString(this.XML_PROJECT_SITEAREA_KEY, "");
    }
    public String get_XML_PROJECT_SITEPALIER() {
        return m_LaunchFileVariables.getString(this.XML_PROJECT_SITEPALIER_KEY, "");
    }
    public String get_XML_PROJECT_PARENT_KEY() {
        return m_LaunchFileVariables.getString(this.XML_PROJECT_PARENT_KEY_KEY, "");
    }
    public String get_XML_PROJECT_PARENT_ID() {
        return m_LaunchFileVariables.getString(this.XML_PROJECT_PARENT_ID_KEY, "");
    }
    public String get_XML_PROJECT_DESCRIPTION() {
        return m_LaunchFileVariables.getString(this.XML_PROJECT_DESCRIPTION_KEY, "");
    }
    public String get_XML_PROJECT_SURVEYORNAME() {
        return m_LaunchFileVariables.getString(this.XML_PROJECT_SURVEYORNAME_KEY, "");
    }
    public String get_XML_PROJECT_UHD() {
        return m_LaunchFileVariables.getString(this.XML_PROJECT_UHD_KEY, "");
    }
    public String get_XML_PROJECT_CUSTOMERMAIL() {
        return m_LaunchFileVariables.getString(this.XML_PROJECT_CUSTOMERMAIL_KEY, "");
    }
    /**
     * An absent tripodheight element reads as "1.7".
     */
    public String get_XML_PROJECT_TRIPODHEIGHT() {
        return m_LaunchFileVariables.getString(this.XML_PROJECT_TRIPODHEIGHT, "1.7");
    }
    public String get_XML_PROJECT_PRODUCTIONDATE() {
        return m_LaunchFileVariables.getString(this.XML_PROJECT_PRODUCTIONDATE_KEY, "");
    }
    public String get_XML_PROJECT_MODIFIEDBY() {
        return m_LaunchFileVariables.getString(this.XML_PROJECT_MODIFIEDBY_KEY, "");
    }
    public String get_XML_PROJECT_MODIFIEDDATE() {
        return m_LaunchFileVariables.getString(this.XML_PROJECT_MODIFIEDDATE_KEY, "");
    }
    /**
     * Boolean.valueOf is true only for "true" in any letter case, so a missing element, an empty
     * text or any other word reads as false.
     */
    public boolean get_XML_PROJECT_ISLICENCED() {
        return Boolean.valueOf((String) m_LaunchFileVariables.getString(this.XML_PROJECT_ISLICENCED_KEY, "false"));
    }
    public boolean get_XML_PROJECT_ISOBFUSCATED() {
        return Boolean.valueOf((String) m_LaunchFileVariables.getString(this.XML_PROJECT_ISOBFUSCATED_KEY, "false"));
    }
    // crypted project data :
    // 1/ key = 'secureddata' node
    // 2/ this 'secureddata' node contains data = key::data 'separated by carriage return (\n)
    // 3/ this node also contains an attribute : 'version' = "1"
    public String get_XML_PROJECT_CRYPTEDDATAVERSION() {
        // Version of the secured block, written as its "version" attribute.
        // build_PROJECT_CRYPTEDDATA sets it to "1"; it is "" before that and after a clear.
        return this.XML_PROJECT_CRYPTEDDATAVERSION;
    }
    public void set_XML_PROJECT_CRYPTEDDATAVERSION(String version) {
        this.XML_PROJECT_CRYPTEDDATAVERSION = version;
    }
    public String get_XML_PROJECT_CRYPTEDDATA() {
        return this.XML_PROJECT_CRYPTEDDATA;
    }
    public void set_XML_PROJECT_CRYPTEDDATA(String cryptedData){
        this.XML_PROJECT_CRYPTEDDATA = cryptedData;
    }
    /**
     * Stores the four link values, then encrypts them; a null licence is recorded as index 0. The
     * encrypted text is kept in the field as well as returned, so writeMySurveyProjectLaunchFile
     * picks it up on the next write.
     */
    public String build_PROJECT_CRYPTEDDATA(LicenceVersion linktoLicence, String linktoProjectID, String linktoDomainName, String linktoLicenceFeature){
        int licIndex = 0;
        if( linktoLicence!=null )
            licIndex = linktoLicence.getIndex();
        set_XML_PROJECT_LINKED_LICENSEINDEX( String.valueOf(licIndex) );
        set_XML_PROJECT_LINKED_PROJECTID(linktoProjectID);
        set_XML_PROJECT_LINKED_DOMAINNAME(linktoDomainName);
        set_XML_PROJECT_LINKED_LICENSEFEATURE(linktoLicenceFeature);
        set_XML_PROJECT_CRYPTEDDATA( build_PROJECT_CRYPTEDDATA() );
        return get_XML_PROJECT_CRYPTEDDATA();
    }
    /**
     * Serialises the four link fields as "TAG::value" lines, each ending in "\n", for example
     * "LINKTO_LICENCEINDEX::0\nLINKTO_PROJECTID::P1\n...". It then encrypts the whole text with
     * RvCryptString. decrypt_PROJECT_CRYPTEDDATA parses exactly this layout, so tag names here and
     * there must change together.
     */
    public String build_PROJECT_CRYPTEDDATA(){
        set_XML_PROJECT_CRYPTEDDATAVERSION("1");
        String clearString = "";
        final String carriageReturn = "\n";
        clearString += "LINKTO_LICENCEINDEX::" + get_XML_PROJECT_LINKED_LICENSEINDEX() + carriageReturn;
        clearString += "LINKTO_PROJECTID::" + get_XML_PROJECT_LINKED_PROJECTID() + carriageReturn;
        clearString += "LINKTO_DOMAINNAME::" + get_XML_PROJECT_LINKED_DOMAINNAME() + carriageReturn;
        clearString += "LINKTO_LICENCEFEATURE::" + get_XML_PROJECT_LINKED_LICENSEFEATURE() + carriageReturn;

        String cryptedString = null;
        try {
            cryptedString = RvCryptString.encrypt(null, null, clearString);
        }
        catch (Exception e){
        System.err.println("erreur de cryptage : " + e.getMessage() );
        }
        // When encryption threw, cryptedString is still null, and that null replaces the stored
        // crypted data.
        set_XML_PROJECT_CRYPTEDDATA( cryptedString );
        return get_XML_PROJECT_CRYPTEDDATA();
    }
    /**
     * Reverses build_PROJECT_CRYPTEDDATA. The stored text is decrypted and read line by line. Each
     * line is split on "::" into a tag and a trimmed value, and the value is routed to the
     * matching link setter.
     */
    public void decrypt_PROJECT_CRYPTEDDATA(){
        String crypted = get_XML_PROJECT_CRYPTEDDATA();
        String decrypted = RvCryptString.decrypt(null, null, crypted);
        StringReader sr = new StringReader(decrypted);
        BufferedReader bufferedReader = new BufferedReader(sr);
        String line = "";
        try{
        while ((line = bufferedReader.readLine()) != null) {
            // String.split drops trailing empty parts, so "LINKTO_DOMAINNAME::" gives one part and
            // an empty value, while "LINKTO_PROJECTID:: P1 " gives the value "P1". A value
            // containing "::" itself keeps only the text up to that inner "::".
            String[] tmpSplit = line.split("::");
            if (tmpSplit.length > 0) {
            String tag = tmpSplit[0];
            String dataStr = "";
            if (tmpSplit.length == 1) {
                dataStr = "";
            } else {
                dataStr = tmpSplit[1].trim();
            }
            String tagName = tag;
            switch (tagName) {
                case "LINKTO_LICENCEINDEX":
                    set_XML_PROJECT_LINKED_LICENSEINDEX( dataStr );
                    break;
                case "LINKTO_PROJECTID":
                    set_XML_PROJECT_LINKED_PROJECTID( dataStr );
                    break;
                case "LINKTO_DOMAINNAME":
                    set_XML_PROJECT_LINKED_DOMAINNAME( dataStr );
                    break;
                case "LINKTO_LICENCEFEATURE":
                    set_XML_PROJECT_LINKED_LICENSEFEATURE( dataStr );
                    break;
                // Unknown tags are logged and skipped, so one unexpected line does not stop the
                // remaining lines being read.
                default:
                    Rvlog.logger.error("decrypt_PROJECT_CRYPTEDDATA - key not processed : "+tag+" = "+dataStr);
                    break;
            }
            }
        }
        bufferedReader.close();
        bufferedReader = null;
        sr.close();
        sr = null;
        }
        catch (IOException ex) {Rvlog.logger.error("decrypt_PROJECT_CRYPTEDDATA exception: "+ex.getMessage());}
    }
    public String get_XML_PROJECT_LINKED_LICENSEINDEX(){ return this.XML_PROJECT_LINKED_LICENSEINDEX; }
    public String get_XML_PROJECT_LINKED_PROJECTID(){ return this.XML_PROJECT_LINKED_PROJECTID; }
    public String get_XML_PROJECT_LINKED_DOMAINNAME(){ return this.XML_PROJECT_LINKED_DOMAINNAME; }
    public String get_XML_PROJECT_LINKED_LICENSEFEATURE(){ return this.XML_PROJECT_LINKED_LICENSEFEATURE; }
    /**
     * Link fields start at the DISCOVERPLUS licence index and empty strings, the same values
     * clear_LaunchFileVariablesKeys restores.
     */
    private String XML_PROJECT_LINKED_LICENSEINDEX = String.valueOf(LicenceVersion.DISCOVERPLUS.getIndex());
    private String XML_PROJECT_LINKED_PROJECTID = "";
    private String XML_PROJECT_LINKED_DOMAINNAME = "";
    private String XML_PROJECT_LINKED_LICENSEFEATURE = "";
    public void set_XML_PROJECT_LINKED_LICENSEINDEX(String licenceIndex){ this.XML_PROJECT_LINKED_LICENSEINDEX = licenceIndex; }
    public void set_XML_PROJECT_LINKED_PROJECTID(String projectID){ this.XML_PROJECT_LINKED_PROJECTID = projectID; }
    public void set_XML_PROJECT_LINKED_DOMAINNAME(String domainName){ this.XML_PROJECT_LINKED_DOMAINNAME = domainName; }
    public void set_XML_PROJECT_LINKED_LICENSEFEATURE(String licenceFeature){ this.XML_PROJECT_LINKED_LICENSEFEATURE = licenceFeature; }


    // ##########################################################################
    // ##########################################################################
    public static File get_XML_File(Path pathToFile, String filename) {
        // Resolves the file name against the folder without checking that the file exists.
        File xmlFile = pathToFile.resolve(filename).toFile();
        return xmlFile;
    }

    /**
     * remplir une liste avec les myp existant dans un répertoire
     *
     * @param dirname répertoire à parcourir
     * @return les noms des fichiers trouvés
     */
    public static List<String> get_mypFilesInDir(String dirname) {
        // Lists only the names, not the paths, of files directly in the folder whose lowercased
        // name ends with the configured launch-file extension. A path that is not a folder, or
        // cannot be listed, makes listFiles return null and yields an empty list.
        List<String> pFiles = new ArrayList<>();
        File dir = new File(dirname);
        File[] dirFiles = dir.listFiles();
        if (dirFiles == null) {
            return pFiles;
        }
        for (File file : dirFiles) {
            if (file.getName().toLowerCase().endsWith(MySurveyConfiguration.getMySurveyLaunchFileExt().getDotExt()) ) {
                pFiles.add(file.getName());
            }
        }
        return pFiles;
    }
    /**
     * Unlike get_mypFilesInDir, this descends into every sub-folder and returns absolute paths.
     * Folders are walked depth-first in the order listFiles gives.
     */
    public static List<String> get_mypFilesInDirRecursive(String dirname) {
        List<String> pFiles = new ArrayList<>();
        File dir = new File(dirname);
        File[] dirFiles = dir.listFiles();
        if (!RvUtil.isNullOrEmpty(dirFiles)) {
            for (File file : dirFiles) {
                if( file.isDirectory() ) {
                    pFiles.addAll( get_mypFilesInDirRecursive( file.getAbsolutePath() ) );
                }
                else if (file.getName().toLowerCase().endsWith(MySurveyConfiguration.getMySurveyLaunchFileExt().getDotExt())) {
                    pFiles.add( file.getAbsolutePath() );
                }
            }
        }
        return pFiles;
    }
    
    @Deprecated
    public static File getLaunchFileFromPath(String path){
        // Same as the File overload with multiProjectOnly false.
        return getLaunchFileFromPath(new File(path), false);
    }
    /**
     * recherche le fichier de lancement correspondant à un chemin (fichier ou répertoire)
     *
     * @param path fichier ou répertoire
     * @param multiProjectOnly n'accepter que les fichiers multi-projets
     * @return un fichier ou NULL
     */
    public static File getLaunchFileFromPath(File path, boolean multiProjectOnly){
        // A missing path gives null, and a folder is searched by getLaunchFileIntoDir. A file is
        // accepted when its name equals the site XML launch file name, ignoring case. Otherwise,
        // unless multiProjectOnly rejects it, a file is accepted when it carries the launch-file
        // extension or the XML dot-extension. Any other file gives null.
        if( !RvUtil.isNullOrEmpty(path) && path.exists()) {
            if (path.isDirectory()) {
                return getLaunchFileIntoDir(path, multiProjectOnly);
            } else {
                String filenameMulti = MySurveyConfiguration.getMySurveySiteLaunchFileNameXML();
                if( filenameMulti.equalsIgnoreCase(path.getName()) )
                    return path;
                if( multiProjectOnly )
                    return null;
                IRvFileExt.RvFileExt mypExtension = MySurveyConfiguration.getMySurveyLaunchFileExt();
                String pathText = path.toPath().toString();
                if (mypExtension.isFileExtension(pathText ))
                    return path;
                else if( pathText.toLowerCase().endsWith( RvUtilFormat.EXT_XML.getDotExt() ) )
                    return path;
            }
        }
        return null;
    }
    /**
     * Searches a folder in this order: the SITE_MYP default file, then the SITE_XML default file,
     * then, unless multiProjectOnly, the single-project names built from the configured prefix
     * with the launch extension and with the XML extension. Site files win when both kinds exist.
     */
    private static File getLaunchFileIntoDir(File directoryPath, boolean multiProjectOnly) {
        String prefixStd = MySurveyConfiguration.getMySurveyLaunchPrefix();
        IRvFileExt.RvFileExt mypExtension = MySurveyConfiguration.getMySurveyLaunchFileExt();

        File launchfile = directoryPath.toPath().resolve(OutputFormat.SITE_MYP.getDefaultFileName()).toFile();
        if (launchfile.exists()) {
            return launchfile;
        }
        launchfile = directoryPath.toPath().resolve(OutputFormat.SITE_XML.getDefaultFileName()).toFile();
        if (launchfile.exists()) {
            return launchfile;
        }

        if (multiProjectOnly)
            return null;

        String filename;
        File launchfileMYP, launchfileXML;
        filename = mypExtension.ensureAppend(prefixStd, true);
        launchfileMYP = directoryPath.toPath().resolve(filename).toFile();
        filename = RvUtilFormat.EXT_XML.ensureAppend(prefixStd, true);
        launchfileXML = directoryPath.toPath().resolve(filename).toFile();
        // The XML variant is chosen only when it exists and the myp one does not. Otherwise the
        // myp path is returned even when neither file exists, so a caller gets a location to
        // create it.
        if( launchfileXML.exists() && !launchfileMYP.exists() ) {
            return launchfileXML;
        }
        return launchfileMYP;
    }

    // ##########################################################################
    // ##########################################################################
    public void clear_LaunchFileVariablesKeys(){
        // Clears the values a read fills in, so read_MySurveyPROJECTFILE_XML starts from defaults.
        // Known keys are removed from m_LaunchFileVariables, and the added-variables map is
        // replaced. The MSL and MSS models are dropped, and the derived and link fields are reset
        // to their initial values.
        m_LaunchFileVariables.remove(this.XML_PROJECT_CRYPTEDDATA_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_OWNER_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_NAME_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_ID_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_PATH_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_DATAFOLDER_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_PATH_DEPRECATEDKEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_ISONLOCALPATH_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_CUSTOMER_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_PRODUCER_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_PRODUCERMAIL_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_SURVEYDATE_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_VERSION_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_STATIONSQUANTITY_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_UPDATES_KEY);

        m_LaunchFileVariables.remove(this.XML_PROJECT_KEY_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_SITE_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_SITEOWNER_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_SITEAREA_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_SITEPALIER_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_PARENT_KEY_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_PARENT_ID_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_DESCRIPTION_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_SURVEYORNAME_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_UHD_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_TRIPODHEIGHT);
        m_LaunchFileVariables.remove(this.XML_PROJECT_CUSTOMERMAIL_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_PRODUCTIONDATE_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_MSL_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_MSS_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_MODIFIEDBY_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_MODIFIEDDATE_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_ISLICENCED_KEY);
        m_LaunchFileVariables.remove(this.XML_PROJECT_ISOBFUSCATED_KEY);
        // A new map replaces the old one, so a map a caller obtained earlier from
        // get_addedLaunchVariables keeps its previous content.
        m_AddedLaunchFileVariables = new PropertyMap();
        m_msl = null;
        m_mss = null;

        this.XMLUSER_FOLDERPREFIX = "USER_";
        this.XML_PROJECT_SITEPATH = null;
        this.XML_PROJECT_DATAFOLDER = "DATA";
        this.XML_PROJECT_ISONLOCALPATH = false;
        this.XML_FILE_NEEDSTOBEUPDATED_DATAPATH = false;
        this.XML_FILE_NEEDSTOBEUPDATED_SECUREDACCESS = false;
        this.XML_GENERATOR_VERSION = null;
        this.XML_GENERATOR_DATE = null;
        this.XML_GENERATOR_MYSURVEYVersion = null;
        this.XML_PROJECT_CRYPTEDDATA = "";
        this.XML_PROJECT_CRYPTEDDATAVERSION = "";
        this.XML_PROJECT_LINKED_LICENSEINDEX = String.valueOf(LicenceVersion.DISCOVERPLUS.getIndex());
        this.XML_PROJECT_LINKED_PROJECTID = "";
        this.XML_PROJECT_LINKED_DOMAINNAME = "";
        this.XML_PROJECT_LINKED_LICENSEFEATURE = "";
    }
    /**
     * Parses the launch file into this object in order: derived flags are reset, the state is
     * cleared, and the root tag decides between site mode and a single project. Global generator
     * info is read next, and the secured block is decoded last because it needs values already in
     * the map. Missing files and any exception are only logged, to the logger or to stderr when it
     * is null; nothing is thrown to the caller.
     */
    public void read_MySurveyPROJECTFILE_XML() {
        String key = "";
        String nodeValue = "";
        try {
            this.XML_PROJECT_ISONLOCALPATH = true;
            XML_FILE_NEEDSTOBEUPDATED_DATAPATH = false;
            XML_FILE_NEEDSTOBEUPDATED_SECUREDACCESS = false;
            this.XML_PROJECT_CRYPTEDDATA = "";

            if ((m_fileProjectLaunch != null) && (m_fileProjectLaunch.exists())) {
                if( Rvlog.logger != null )
                    Rvlog.logger.info("Reading project launch file : {}", m_fileProjectLaunch.getAbsolutePath() );
                else
                    System.out.println("Reading project launch file : "+m_fileProjectLaunch.getAbsolutePath());

                String xmlFilePath = m_fileProjectLaunch.getParent();
                // Clearing happens only once the file is known to exist, so a failed lookup leaves
                // the previously read values in place.
                clear_LaunchFileVariablesKeys();
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // no external entities or DTDs are resolved while parsing
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(m_fileProjectLaunch);
                Element documentElement = doc.getDocumentElement();
                documentElement.normalize();

                boolean isSiteMode = false;
                // The root name is compared in lower case. An unknown root is logged but still
                // read as a single project, so the "Project" lookup below decides whether anything
                // is loaded.
                switch( documentElement.getNodeName().toLowerCase() ) {
                    case "mysurveysite" :
                        isSiteMode = true;
                        break;
                    case "mysurvey" :
                        isSiteMode = false;
                        break;
                    default :
                        Rvlog.logger.error("Project file is not readable : root node unknown : {}", documentElement.getNodeName() );
                        break;
                }
                
                // Generator info is read for both root kinds before the site or single-project
                // branch.
                getAndCompileGlobalInfo(documentElement);
                if( isSiteMode ) {
                    readSiteModeProjects(doc, documentElement);
                }
                else {
                    // ########################################
                    // DATA PATH
                    NodeList nList = doc.getElementsByTagName("Project");
                    // getElementsByTagName searches the whole document, so a nested "Project"
                    // element counts too. Anything other than exactly one match leaves the path
                    // info unread.
                    if( nList.getLength() == 1 ) {
                        Node nNode = nList.item(0);
                        getAndCompileProjectPathInfo(nNode, xmlFilePath);
                    }
                    else {
                        Rvlog.logger.error("supposed to get exactly one 'Project' node");
                    }
                }
                // The secured block is decoded only when a projectpath element was read, which
                // files using the old "path" tag lack. An empty secureddata text skips decoding.
                if (m_LaunchFileVariables.has(this.XML_PROJECT_PATH_KEY)) {
                    XML_PROJECT_CRYPTEDDATA = m_LaunchFileVariables.getString(this.XML_PROJECT_CRYPTEDDATA_KEY, "");
                    if (!XML_PROJECT_CRYPTEDDATA.isEmpty()) {
                        this.decrypt_PROJECT_CRYPTEDDATA();}
                }
            } else {
                if( Rvlog.logger != null ) {
                    if( m_fileProjectLaunch!=null )
                        Rvlog.logger.error("Can't read project launch file : {}", m_fileProjectLaunch.getAbsolutePath() );
                    else
                        Rvlog.logger.error("Can't read null project launch file");
                }
                else {
                    if( m_fileProjectLaunch!=null )
                        System.err.println("Can't read project launch file : "+m_fileProjectLaunch.getAbsolutePath());
                    else
                        System.err.println("Can't read null project launch file");
                        
                }
                
            }
        } catch (Exception e) {
            if( Rvlog.logger != null ) {
                if( m_fileProjectLaunch!=null )
                    Rvlog.logger.error("Error while reading the xml launch file "+m_fileProjectLaunch );
                else
                    Rvlog.logger.error("Error while reading an undefined xml launch file !" );
                Rvlog.logger.error("\t error took place on node "+key+"="+nodeValue );
            }
            else {
                if( m_fileProjectLaunch!=null )
                    System.err.println("Error while reading the xml launch file "+m_fileProjectLaunch );
                else
                    System.err.println("Error while reading an undefined xml launch file !" );
                System.err.println("\t error took place on node "+key+"="+nodeValue );
            }
        }
    }

    /**
     * Fills the generator version, date and program version. Child elements with these names are
     * read first. The root attributes, which is where writeMySurveyProjectLaunchFile stores these
     * values, are consulted only when no generatorversion child gave a value. Resetting the
     * version to "" first makes that test work on every read.
     */
    private void getAndCompileGlobalInfo(Element documentElement) {
        XML_GENERATOR_VERSION = "";
        NodeList childNodes = documentElement.getChildNodes();

        for (int temp = 0; temp < childNodes.getLength(); temp++) {
            Node childNode = childNodes.item(temp);
            String nodeName = childNode.getNodeName();
            // getTextContent includes the text of all descendants, so these tags are read as plain
            // text.
            String nodeText = childNode.getTextContent();

            String tagName = nodeName;
            switch (tagName) {
                case "generatorversion":
                    this.XML_GENERATOR_VERSION = nodeText;
                    break;
                case "generationDate":
                    this.XML_GENERATOR_DATE = nodeText;
                    break;
                case "mySurvey_version":
                    this.XML_GENERATOR_MYSURVEYVersion = nodeText;
                    break;
                default:
                    break;
            }
        }
        
        if (XML_GENERATOR_VERSION.equals("")) {
            String attVal = documentElement.getAttribute("generatorversion");
            if (attVal != "") {
                this.XML_GENERATOR_VERSION = attVal;
            }
            attVal = documentElement.getAttribute("generationDate");
            if (attVal != "") {
                this.XML_GENERATOR_DATE = attVal;
            }
            attVal = documentElement.getAttribute("mySurvey_version");
            if (attVal != "") {
                this.XML_GENERATOR_MYSURVEYVersion = attVal;
            }
            attVal = documentElement.getAttribute("MYPversion");
            if (attVal != "") {
                this.XML_MYPversion = attVal;
            }
        }
    }
    /**
     * In site mode, the root's own children fill the project values. Each child "project" element
     * then becomes a ProjectInfo, and each "multicampaign" element becomes a group of them.
     * Relative paths resolve against rootpath, which is relative to the launch file's folder and
     * ".." by default. With /a/site/MySurveySite.myp and a project path "p1", the project is
     * looked up at /a/site/../p1. Both lists are recreated on each read, and every project here is
     * flagged as a sub-project.
     */
    private void readSiteModeProjects(Document doc, Element documentElement) {
        boolean bIsSubProject = true;
        readProjectinfo(documentElement);
        String rootPathStr = m_LaunchFileVariables.getString(this.XML_ROOTPATH_KEY, "..");
        Path rootPath = m_fileProjectLaunch.toPath().getParent().resolve(rootPathStr);
        m_siteModeProjects = new ArrayList<>();
        m_multiCampaigns = new ArrayList<>();
        NodeList childNodes = documentElement.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            // Text and comment nodes between elements are skipped before the cast to Element.
            if( node.getNodeType() != Node.ELEMENT_NODE ) continue;
            Element elem = (Element) childNodes.item(i);
            String elemType = elem.getNodeName();
            // Tags are matched in lower case. Other element names, such as the project keys
            // already read by readProjectinfo, fall through without effect.
            switch ( elemType.toLowerCase() ) {
                case "project" : {
                    RvProjectManager.ProjectInfo info = getProjectInfo( elem, rootPath, bIsSubProject );
                    if( info != null )
                        m_siteModeProjects.add(info);
                    break;
                }
                case "multicampaign" : {
                    readMultiCampaignNode(elem, rootPath, bIsSubProject);
                    break;
                }
            }
        }
    }
    /**
     * Each element child of the group is read as a project and appended to the shared
     * m_siteModeProjects list, and the group stores its members' positions in that list. With two
     * projects appended before it and three campaigns, the indices are [2, 3, 4]. No group is
     * created when none of its children gives a ProjectInfo.
     */
    private void readMultiCampaignNode(Element elem, Path rootPath, boolean bIsSubProject) {
        List<Integer> indicesLst = new ArrayList<>();
        NodeList campaignNodes = elem.getChildNodes();
        for( int j=0; j<campaignNodes.getLength(); j++ ) {
            Node childNode = campaignNodes.item(j);
            if( childNode.getNodeType() != Node.ELEMENT_NODE ) continue;
            Element campaign = (Element) childNode;
            RvProjectManager.ProjectInfo info = getProjectInfo( campaign, rootPath, bIsSubProject );
            if( info != null ) {
                m_siteModeProjects.add(info);
                indicesLst.add( m_siteModeProjects.size()-1);
            }
        }
        if( !RvUtil.isNullOrEmpty(indicesLst) ) {
            // The group's name comes from its "name" attribute, and its folder and file name from
            // the "path" and "filename" tags through RvXmlHelper. All groups share the site root
            // path.
            RvMultiCampaign multiCampaign = new RvMultiCampaign( RvXmlHelper.getTextAttribute(elem, "name"),
                                                                 indicesLst);
            String path = RvXmlHelper.getTextValue(elem, "path");
            String filename = RvXmlHelper.getTextValue(elem, "filename");
            multiCampaign.setFolderName(path);
            multiCampaign.setFilename(filename);
            multiCampaign.setRootPath(rootPath);
            m_multiCampaigns.add(multiCampaign);
        }
    }
    /**
     * Builds a ProjectInfo for one project element without opening the project. The path, colour
     * and display name are read now, while MySurveyProject.readProjectAt runs only when the
     * supplier is called. An element without a "path" descendant gives null; when there are
     * several, the first is used and a warning is logged. The "unloaded" attribute, default false,
     * is passed inverted as the loaded flag alongside "active".
     */
    private RvProjectManager.ProjectInfo getProjectInfo(final @NotNull Element projectElem, final @NotNull Path rootPath, boolean bIsSubProject ) {
        if( projectElem.getNodeType() != Node.ELEMENT_NODE )
            return null;
        String projectName = RvXmlHelper.getTextAttribute(projectElem, "name");
        projectName = ( projectName == null ) ? "" : projectName;
        boolean isActive = RvXmlHelper.getBooleanAttribute(projectElem, "active", false);
        boolean isUnloaded = RvXmlHelper.getBooleanAttribute(projectElem, "unloaded", false);
        NodeList pathNodes = projectElem.getElementsByTagName("path");
        if (pathNodes.getLength() == 0) {
            Rvlog.logger.error("!! no path element for project node {}",projectName);
            return null;
        }
        if( pathNodes.getLength() > 1 ) {
            Rvlog.logger.warn("!! more than one path element for project node {}",projectName);
        }
        Element pathElem = (Element) pathNodes.item(0);
        // "absolute" is read from the project element, not from the path element. When it is true,
        // the path text is used as is; otherwise it is resolved against rootPath.
        boolean isAbs = RvXmlHelper.getBooleanAttribute(projectElem, "absolute", false);
        final Path path;
        if( isAbs ) {
            path = Paths.get(pathElem.getTextContent());
        }
        else {
            path = rootPath.resolve( pathElem.getTextContent() );
        }
        final Color projectColor = parseColor(projectElem);
        
        // The lambda needs effectively final captures, hence this copy of the reassigned
        // projectName.
        String projName = projectName;
        Supplier<MySurveyProject> projectGetter = () -> {
          MySurveyProject p = MySurveyProject.readProjectAt( path, true );
          p.setIsSubProject(bIsSubProject);
          p.setDisplayName(projName);
          p.setColor(projectColor);
          return p;
        };
        return new RvProjectManager.ProjectInfo( projectGetter, !isUnloaded, isActive );
    }

    /**
     * Uses the first "color" descendant, decoded by RvColorHelper.hexToColor. Without one, a
     * warning is logged and the project gets a null colour.
     */
    private Color parseColor(final Element projectElem) {
        NodeList colorNodes = projectElem.getElementsByTagName("color");
        if( colorNodes.getLength() == 0 ) {
            Rvlog.logger.warn("Color node undefined");
            return null;
        }
        return RvColorHelper.hexToColor( colorNodes.item(0).getTextContent() );
    }
    
    /**
     * Handles the single-project path after readProjectinfo. The current "projectpath" and
     * "datafolder" tags are preferred. The old "path" tag is accepted, marks the file for
     * rewriting, and has a trailing DATA folder split off. For example, "C:\proj\DATA\" loses five
     * characters to "C:\proj\", then its last backslash, giving "C:\proj" with data folder "DATA".
     */
    private void getAndCompileProjectPathInfo(Node nNode, String xmlFilePath) {
        Element eElement = (Element) nNode;
        readProjectinfo(eElement);

            // NOUVELLE GESTION DE PROJECTPATH ET FOLDER DATA
        String pathinFile = null;
        String dataFolder = "";
        if (m_LaunchFileVariables.has(this.XML_PROJECT_PATH_KEY)) {
            pathinFile = (String) m_LaunchFileVariables.getValue(this.XML_PROJECT_PATH_KEY);
            if (m_LaunchFileVariables.has(this.XML_PROJECT_DATAFOLDER_KEY))
                dataFolder = (String) m_LaunchFileVariables.getValue(this.XML_PROJECT_DATAFOLDER_KEY);
        } else if (m_LaunchFileVariables.has(this.XML_PROJECT_PATH_DEPRECATEDKEY)) {
            pathinFile = (String) m_LaunchFileVariables.getValue(this.XML_PROJECT_PATH_DEPRECATEDKEY);
            this.XML_FILE_NEEDSTOBEUPDATED_DATAPATH = true;
            if (pathinFile.endsWith("DATA\\")) {
                pathinFile = pathinFile.substring(0, pathinFile.length() - 5);
                dataFolder = "DATA";
            } else if (pathinFile.endsWith("DATA")) {
                pathinFile = pathinFile.substring(0, pathinFile.length() - 4);
                dataFolder = "DATA";
            }
        }
        // Only a trailing backslash is stripped here, so a path ending in "/" keeps it.
        if( pathinFile != null && pathinFile.endsWith("\\")) {
            pathinFile = pathinFile.substring(0, pathinFile.length()-1);
        }

        String projectPath = "";
        // Outside a development environment, the path stored in the file is ignored and the launch
        // file's own folder is used. Inside one, the stored path wins only when the launch file
        // sits in a folder ending "mysurvey\bin" and that path is non-empty.
        if( RvDebug.isDevelopmentEnvironment() ) {
            if( pathinFile != null && xmlFilePath.toLowerCase().endsWith("mysurvey\\bin") && !pathinFile.equals("") ) {
                projectPath = pathinFile;
            }
            else {
                projectPath = xmlFilePath;
            }
        }
        else {
            projectPath = xmlFilePath;
        }
        File filepath = new File( projectPath );
        // A relative folder, such as one from a launch file given by a relative path, is made
        // absolute against the working directory before RvUtil.addPathSeparator appends a
        // separator.
        if( !filepath.isAbsolute() )
            projectPath = filepath.getAbsolutePath();
        this.XML_PROJECT_SITEPATH = RvUtil.addPathSeparator( projectPath );
        // les prises de vue sont dans DATA, mais le nom de répertoire peut varier
        System.out.println("Loading project path : "+projectPath);
        if (dataFolder.endsWith("\\"))
            dataFolder = dataFolder.substring(0, dataFolder.length()-1);
        this.XML_PROJECT_DATAFOLDER = dataFolder;

        // Files without a secureddata element are flagged so callers know the secured block should
        // be added on the next write.
        if( !m_LaunchFileVariables.has(this.XML_PROJECT_CRYPTEDDATA_KEY) ) {
            XML_FILE_NEEDSTOBEUPDATED_SECUREDACCESS = true;
        }
    }

    /**
     * Copies each element child of a project or site-root node into the maps. Only the first
     * child's text is taken, trimmed, so "<name> Foo </name>" gives "Foo" and an empty element
     * gives null. Known keys go to m_LaunchFileVariables, and unknown ones with non-blank text go
     * to m_AddedLaunchFileVariables. Blank values are stored nowhere, so the getters return their
     * defaults.
     */
    private void readProjectinfo(Element eElement) {
        NodeList nodeList = eElement.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // On ignore le sous arborescence !
            if (node.getNodeType() != Node.ELEMENT_NODE) continue;
            
            boolean addkey = true;
            String key = node.getNodeName().trim();
            String nodeValue = null;
            if( node.hasChildNodes() ) {
                nodeValue = node.getChildNodes().item(0).getTextContent().trim();
            }
            String keyName = key;

            switch (keyName) {
                case XML_PROJECT_ID_KEY: case XML_PROJECT_NAME_KEY: case XML_PROJECT_OWNER_KEY:
                case XML_PROJECT_PATH_DEPRECATEDKEY: case XML_PROJECT_PATH_KEY: case XML_PROJECT_DATAFOLDER_KEY: case XML_PROJECT_ISONLOCALPATH_KEY:
                case XML_PROJECT_CRYPTEDDATA_KEY:
                case XML_PROJECT_SURVEYDATE_KEY:case XML_PROJECT_VERSION_KEY:
                case XML_PROJECT_CUSTOMER_KEY:
                case XML_PROJECT_PRODUCER_KEY: case XML_PROJECT_PRODUCERMAIL_KEY: case XML_PROJECT_PRODUCTIONDATE_KEY: case XML_PROJECT_MODIFIEDBY_KEY: case XML_PROJECT_MODIFIEDDATE_KEY:
                case XML_PROJECT_ISLICENCED_KEY: case XML_PROJECT_ISOBFUSCATED_KEY:
                case XML_PROJECT_KEY_KEY: case XML_ROOTPATH_KEY:
                case XML_PROJECT_PARENT_KEY_KEY: case XML_PROJECT_PARENT_ID_KEY:
                case XML_PROJECT_SITE_KEY: case XML_PROJECT_SITEOWNER_KEY: case XML_PROJECT_SITEAREA_KEY: case XML_PROJECT_SITEPALIER_KEY:
                case XML_PROJECT_STATIONSQUANTITY_KEY:
                case XML_PROJECT_DESCRIPTION_KEY:
                case XML_PROJECT_SURVEYORNAME_KEY:
                case XML_PROJECT_UHD_KEY:
                case XML_PROJECT_TRIPODHEIGHT:
                case XML_PROJECT_CUSTOMERMAIL_KEY:
                    break;
                // msl and mss are parsed into MslConversionInfo. Because addkey stays true, their
                // first child's text is also stored in the map when it is not blank.
                case XML_PROJECT_MSL_KEY :
                    m_msl = MslConversionInfo.readFrom( (Element) node );
                    break;
                case XML_PROJECT_MSS_KEY : 
                    m_mss = MslConversionInfo.readFrom( (Element) node );
                    break;
                // For update entries, the children of the Updates element's first child are
                // walked, skipping text nodes. Each tag names a ProjectUpdateReasonEnum constant
                // whose date string is set from the tag's text; unknown tags are logged.
                case XML_PROJECT_UPDATES_KEY: {
                    if (!RvUtil.isNullOrEmpty(nodeValue)) {
                        NodeList upd = node.getChildNodes().item(0).getChildNodes();
                        for (int u = 0; u < upd.getLength(); u++) {
                            Node nupd = upd.item(u);
                            String nodeName = nupd.getNodeName();
                            String nodeText = nupd.getTextContent();
                            if ( !nodeName.equals("#text") ) {
                                ProjectLaunchControl.ProjectUpdateReasonEnum projectUpdate = ProjectLaunchControl.ProjectUpdateReasonEnum.fromName(nodeName);
                                if( projectUpdate != null ) {
                                    // The date is stored on the enum constant itself, which is
                                    // shared by the whole program rather than held by this
                                    // instance.
                                    projectUpdate.setDateString(nodeText);
                                }
                                else{
                                    if( Rvlog.logger != null ) {
                                        Rvlog.logger.error("MYP file reading : unknown project update tag : "+nodeName);
                                    }
                                    else {
                                        System.err.println("MYP file reading : unknown project update tag : "+nodeName );
                                    }
                                }
                                
                            }
                        }
                    }
                    break; }
                default:
                    if( !RvUtil.isNullOrEmpty(nodeValue) ) {
                        addkey = false;
                        m_AddedLaunchFileVariables.put(key, nodeValue);
                    }
            }
            if( addkey && !RvUtil.isNullOrEmpty(nodeValue) ) {
                m_LaunchFileVariables.put(key, nodeValue);
            }
        }
    }
    /**
     * Stamps today's date, formatted with MySurveyConfiguration.shortDateFormat, on the update
     * reason named featureName. As when reading, the enum constant holds the date, so it is
     * visible program-wide. Unknown names are only logged.
     */
    public void setUpgradefeatureDate(String featureName){
        Calendar today = Calendar.getInstance();
        String dstr = MySurveyConfiguration.shortDateFormat.format(today.getTime());
        ProjectLaunchControl.ProjectUpdateReasonEnum projectUpdate = ProjectLaunchControl.ProjectUpdateReasonEnum.fromName(featureName);
        if( projectUpdate != null ) {
            projectUpdate.setDateString(dstr);
        }
        else {
            if( Rvlog.logger != null ) {
                Rvlog.logger.error("Set upgrade feature : unknown feature update tag : "+featureName );
            }
            else {
                System.err.println("Set upgrade feature : unknown feature update tag : "+featureName );
            }
        }
    }
    /**
     * Appends <key>value</key> to the parent. A null key or value writes nothing, logs an error
     * and returns false, so project fields that return null are left out of the file rather than
     * written empty.
     */
    private boolean addElementToXML(Document doc, Element parentElement, String key, String value){
        if( (key != null) && (value != null) ) {
            Element newElement = doc.createElement(key);
            newElement.appendChild(doc.createTextNode(value));
            parentElement.appendChild(newElement);
            return true;
        }
        else {
            Rvlog.logger.error("Cannot write "+key+"::"+value+" pair to xml");
        }
        return false;
    }
    /**
     * Writes the MSL or MSS model under its own tag through MslConversionInfo.writeXML, but only
     * when that model was read or set; otherwise it returns false and adds no element.
     */
    private boolean addMSLInfoToXML(Document doc, Element xmlProject, String key) {
        if( key == null ) {
            Rvlog.logger.error("Cannot write "+key+" to xml");
            return false;
        }
        MslConversionInfo mslInfo = getMslMssLinked(key);
        if (mslInfo != null) {
            Element mslXML = mslInfo.writeXML(doc.createElement(key));
            xmlProject.appendChild(mslXML);
            return true;
        }
        return false;
    }
    /**
     * Switches on the same constant tag names readProjectinfo uses; any other key gives null.
     */
    private MslConversionInfo getMslMssLinked(String key) {
        switch (key) {
            case XML_PROJECT_MSL_KEY :
                return m_msl;
            case XML_PROJECT_MSS_KEY :
                return m_mss;
            default:
                return null;
        }
    }
    
    
    /**
     * Writes the project into fileLaunch in the given format, and SITE_MYP is handed to
     * writeMySurveyMultiProjectsLaunchFile. Other formats back up the existing file and empty it.
     * They then build a DOM with a root tag, one Project element and the secured block, and
     * transform it to the file with six-space indentation. Null arguments return false before
     * anything is touched.
     */
    public boolean writeMySurveyProjectLaunchFile(MySurveyProject project, File fileLaunch, OutputFormat format) {
        if( (project == null) || (fileLaunch == null) || (format == null) )
            return false;

        if( format == OutputFormat.SITE_MYP ) {
            return writeMySurveyMultiProjectsLaunchFile(project,fileLaunch);
        }
        // A failed backup stops the write before the target file is emptied.
        if( !manageBackup(fileLaunch,true) ) {
            return false;
        }
        
        // The target is emptied before the DOM is built; the backup made just before is what
        // restoreFromBackup uses when building or writing fails.
        if( !RvUtilFile.ensureEmptyFile(fileLaunch) )
            return false;

        StreamResult result = null;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            // application context
            // <MySurvey generatorversion=... generationDate=... mySurvey_version=... MYPversion=...> ...
            Element xmlApplicationContext = doc.createElement(format.getXmlTagName());
            doc.appendChild(xmlApplicationContext);
            xmlApplicationContext.setAttribute("generatorversion", project.getGENERATOR_VERSION());
            // The generation date is the project's production date in dd/MM/yyyy, not the time of
            // writing.
            xmlApplicationContext.setAttribute("generationDate",
                    RvUtilDate.getDateTimeString(project.getProductionDate(), "dd/MM/yyyy"));
            xmlApplicationContext.setAttribute("mySurvey_version", MySurvey_versionInfo.getMySurveyVersion());
            // Only the chosen format's attribute is set, for example MYPversion="2.0" for MYP or
            // VYPversion="1.0" for VYP.
            xmlApplicationContext.setAttribute(format.getXmlAttributeName(), format.getVersion());

            // program context
            // <Project>
            Element xmlProject = doc.createElement("Project");
            xmlApplicationContext.appendChild(xmlProject);

            // project ID
            // note : pour le format .myp, on force l'ID en utilisant la valeur défaut si elle n'existe pas.

            String projectID = format.determineProjectID(project);
            // For VYP the ID is newly created and the parent is the source project's ID, so a VYP
            // without a resolvable parent is refused here.
            String parentProjectID = format.determineParentProjectID(project);
            if( RvUtil.isNullOrEmpty(parentProjectID) && (format == OutputFormat.VYP) ) {
                String errorMsg = "VYP creation abort. Parent project id undefined ! ";
                if( Rvlog.logger!=null )
                    Rvlog.logger.error(errorMsg);
                else
                    System.err.println(errorMsg);
                return false;
            }
            
            // The ID is written twice, as an attribute of Project and as an id child element;
            // readProjectinfo reads the child element.
            xmlProject.setAttribute(this.XML_PROJECT_ID_KEY, projectID);
            addElementToXML(doc, xmlProject, this.XML_PROJECT_ID_KEY, projectID);
            // addElementToXML skips a null parent ID with a logged error, as happens when the
            // project has no parent.
            addElementToXML(doc, xmlProject, this.XML_PROJECT_PARENT_ID_KEY, parentProjectID);

            // project OWNER
            addElementToXML(doc, xmlProject, this.XML_PROJECT_OWNER_KEY, project.getProjectOwner() );
            addElementToXML(doc, xmlProject, this.XML_PROJECT_NAME_KEY, project.getName() );

            // <path>
            addElementToXML(doc, xmlProject, this.XML_PROJECT_PATH_KEY, project.getPathAsString() );
            addElementToXML(doc, xmlProject, this.XML_PROJECT_DATAFOLDER_KEY,
                    project.getDataFolderName() );

            // <customer>
            addElementToXML(doc, xmlProject, this.XML_PROJECT_CUSTOMER_KEY, project.getCustomer() );

            // <producer>
            addElementToXML(doc, xmlProject, this.XML_PROJECT_PRODUCER_KEY, project.getProducer() );

            // <producermail>
            addElementToXML(doc, xmlProject, this.XML_PROJECT_PRODUCERMAIL_KEY, project.getProducerMail() );

            // <surveydate>
            addElementToXML(doc, xmlProject, this.XML_PROJECT_SURVEYDATE_KEY, project.getSurveyDate() );

            // <stations>
            addElementToXML(doc, xmlProject, this.XML_PROJECT_STATIONSQUANTITY_KEY, String.valueOf( project.getStations() ) );

            // <site>
            addElementToXML(doc, xmlProject, this.XML_PROJECT_SITE_KEY, project.getSitename() );
            addElementToXML(doc, xmlProject, this.XML_PROJECT_SITEOWNER_KEY, project.getSiteowner() );
            addElementToXML(doc, xmlProject, this.XML_PROJECT_SITEAREA_KEY, project.getSiteAreaName() );
            addElementToXML(doc, xmlProject, this.XML_PROJECT_SITEPALIER_KEY, project.getSitePalier() );

            // <description>
            addElementToXML(doc, xmlProject, this.XML_PROJECT_DESCRIPTION_KEY, project.getDescription() );

            // <auteur>
            addElementToXML(doc, xmlProject, this.XML_PROJECT_SURVEYORNAME_KEY, project.getSurveyorName() );

            // <panoramiques en UHD>
            addElementToXML(doc, xmlProject, this.XML_PROJECT_UHD_KEY, String.valueOf(project.getCountUHD()) );

            // <mail client>
            addElementToXML(doc, xmlProject, this.XML_PROJECT_CUSTOMERMAIL_KEY, project.getCustomerMail() );

            // #productionDate
            addElementToXML(doc, xmlProject, this.XML_PROJECT_PRODUCTIONDATE_KEY,
                    RvUtilDate.getDateTimeString(project.getProductionDate(), "dd/MM/yyyy"));

            // #modifiedBy
            addElementToXML(doc, xmlProject, this.XML_PROJECT_MODIFIEDBY_KEY, project.getModifiedOrigin() );

            // #modifiedDate
            addElementToXML(doc, xmlProject, this.XML_PROJECT_MODIFIEDDATE_KEY,
                    RvUtilDate.getDateTimeString(project.getDateModified(), "yyyy-MM-dd HH:mm:ss"));

            // #isLicenced?
            addElementToXML(doc, xmlProject, this.XML_PROJECT_ISLICENCED_KEY, String.valueOf(project.isSecureWithLicence()));

            // #isObfuscated?
            addElementToXML(doc, xmlProject, this.XML_PROJECT_ISOBFUSCATED_KEY, String.valueOf(project.isObfuscated()));

            // #modele MSL
            addMSLInfoToXML(doc, xmlProject, this.XML_PROJECT_MSL_KEY);
            
            // #modele MSS
            addMSLInfoToXML(doc, xmlProject, this.XML_PROJECT_MSS_KEY);

            // #anything else
            for (Object addedkey : m_AddedLaunchFileVariables.keys()) {
                // Unknown tags kept by readProjectinfo are written back after the known fields, in
                // the order keys() returns them.
                String item = m_AddedLaunchFileVariables.getString(addedkey, "");
                Element xmlProjectAddedkey = doc.createElement(addedkey.toString());
                xmlProjectAddedkey.appendChild(doc.createTextNode(item));
                xmlProject.appendChild(xmlProjectAddedkey);
            }

            // The secured block is always written with its version attribute, even when its text
            // is empty, so a file written here no longer raises
            // XML_FILE_NEEDSTOBEUPDATED_SECUREDACCESS when read back.
            Element xmlProjectSecuredData = doc.createElement(this.XML_PROJECT_CRYPTEDDATA_KEY);
            xmlProjectSecuredData.setAttribute("version", get_XML_PROJECT_CRYPTEDDATAVERSION());
            xmlProjectSecuredData.appendChild(doc.createTextNode( String.valueOf(get_XML_PROJECT_CRYPTEDDATA() )));
            xmlProject.appendChild(xmlProjectSecuredData);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();

            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets the indent width for the JDK's default transformer, which reads this property
            // name from the Apache XSLT namespace.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "6");

            DOMSource source = new DOMSource(doc);
            result = new StreamResult(fileLaunch);

            transformer.transform(source, result);
            return true;
        } catch (ParserConfigurationException | TransformerException e) {
            Rvlog.logger.error(Rvlog.toString(e));
        }
        finally {
            if( (result != null) && (result.getOutputStream()!=null) ) {
                try { result.getOutputStream().close(); } catch (Exception e) { Rvlog.logger.error(Rvlog.toString(e)); }
            }
        }
        // Reached only after a caught parser or transformer exception, since every other path
        // returns inside the try.
        RvUtilFile.restoreFromBackup(fileLaunch);
        return false;
    }

    /**
     * Backs up an existing file before it is changed; a file not yet on disk needs no backup and
     * passes. With overwriteExistingBckp the backup is refreshed through ensureBackupExists;
     * otherwise ensureBackupExistsOnce is used. A null result from either aborts the write.
     */
    private boolean manageBackup(File fileLaunch, boolean overwriteExistingBckp) {
        if( fileLaunch.exists() ) {
            // backup
            File f;
            if( overwriteExistingBckp ) {
                f = RvUtilFile.ensureBackupExists(fileLaunch, true);
            }
            else {
                f = RvUtilFile.ensureBackupExistsOnce(fileLaunch, true);
            }
            if( f == null ) {
                Rvlog.logger.error("Could not create backup file of "+fileLaunch+". Aborting");
                return false;
            }
        }
        return true;
    }
    /**
     * Site files are not rebuilt from the project. After a backup that uses
     * ensureBackupExistsOnce, RvUtilFile.copyFile is called with the launch file and the sibling
     * SITE_XML default file, but only when that XML file already exists; otherwise false is
     * returned.
     */
    private boolean writeMySurveyMultiProjectsLaunchFile(MySurveyProject project, File fileLaunch) {
        if( !manageBackup( fileLaunch, false ) ) {
            return false;
        }
        
        // try to avoid destroying the structure of the xml file
        File xmlFile = fileLaunch.getParentFile().toPath().resolve(OutputFormat.SITE_XML.getDefaultFileName()).toFile();
        if( xmlFile.exists() ) {
            return RvUtilFile.copyFile(fileLaunch, xmlFile);
        }
        return false;
    }
    // ##########################################################################
    // ##########################################################################
    private List<RvProjectManager.ProjectInfo> m_siteModeProjects;
    /**
     * Filled by readSiteModeProjects; both lists stay null until a site-mode file has been read,
     * and each ProjectInfo loads its project only when asked.
     */
    private List<RvMultiCampaign> m_multiCampaigns;
    public List<RvProjectManager.ProjectInfo> getSiteProjects() {
        return m_siteModeProjects;
    }
    public List<RvMultiCampaign> getMultiCampaigns() {
        return m_multiCampaigns;
    }
    public boolean hasMultiCampaigns() {
        // True when the campaign list read from a site file holds at least one group.
        return ! getMultiCampaigns().isEmpty();
    }

    /**
     * MSL and MSS models come from the msl and mss tags or from callers.
     * clear_LaunchFileVariablesKeys drops both, and addMSLInfoToXML writes only those that are
     * set.
     */
    private MslConversionInfo m_msl = null;
    public MslConversionInfo getMsl() {
        return m_msl;
    }

    public void setMsl(MslConversionInfo mslInfos) {
        m_msl = mslInfos;
    }

    private MslConversionInfo m_mss = null;
    public MslConversionInfo getMss() {
        return m_mss;
    }

    public void setMss(MslConversionInfo mslInfos) {
        m_mss = mslInfos;
    }
    
    // ##########################################################################
    // ##########################################################################
}
