/*
 * Background thread that runs one CurseForge servermods API request for a command sender, building
 * the URL from the shared configuration and reading a one-line JSON array response. Search results
 * are formatted one line per project, wrapped in a Pages object, sent as page 1 and cached per
 * sender for later paging. Infos reports a project's last listed file. Download checks that file's
 * URL and target name before starting a Downloader into the plugins folder.
 */
package fr.velreto.pluginsdownloader.tasks;

import fr.velreto.pluginsdownloader.PluginsDownloader;
import fr.velreto.pluginsdownloader.utils.Pages;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * An asynchronous task that communicates with the Curseforge API in order to search/get the last file informations/download a plugin.
 *
 */
public class CurseforgeUtils extends Thread {
	
    private final CommandSender sender;
    private final CurseforgeUtilsMode mode;
    /**
     * A lowercased search query, or a numeric project id for the other two modes.
     */
    private final String args;
    
    /**
     * Creates a new CurseforgeUtils instance.
     * 
     * @param sender The sender which should receive the response.
     * @param mode The mode (search/get the last file informations/download).
     * @param args Other arguments.
     */
    
    public CurseforgeUtils(final CommandSender sender, final CurseforgeUtilsMode mode, final String args) {
        this.sender = sender;
        this.mode = mode;
        this.args = args;
    }
    
    @Override
    public void run(){
        try{
        	URLConnection connection;
        	BufferedReader bufferedReader;
        	String response;
			// Each case either returns after handling a non-empty response or breaks to the shared
			// "Nothing was found" message.
			switch(mode){
			case SEARCH:
	            // Only the search text is URL-encoded; the other modes append the id as is, which
	            // the command handler has already checked is numeric.
	            connection = new URL(PluginsDownloader.config.API_Protocol + PluginsDownloader.config.API_URL + PluginsDownloader.config.API_Search + URLEncoder.encode(args, "UTF-8")).openConnection();
	            connection.addRequestProperty("User-Agent", "Plugins Downloader");
	            if(!PluginsDownloader.config.API_Key.equalsIgnoreCase("NONE")){
	            	connection.addRequestProperty("X-API-Key", PluginsDownloader.config.API_Key);
	            }
	            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	            // Only the first line is read, so the JSON array must arrive on a single line.
	            response = bufferedReader.readLine();
	            bufferedReader.close();
	            if(response != null && !response.equals("[]")){
	                final JSONArray jsonArray = (JSONArray)JSONValue.parseWithException(response);
	                if(jsonArray.size() > 0){
	                    JSONObject jsonObject;
	                    StringBuilder stringBuilder = new StringBuilder();
						// Keys are 1-based result positions in descending order; for three results
						// the map holds 3, 2, 1.
						SortedMap<Integer, String> sortedMap = new TreeMap<Integer, String>(Collections.reverseOrder());
	                    for(int i = 0; i != jsonArray.size(); i++){
	                        jsonObject = (JSONObject)jsonArray.get(i);
	                        stringBuilder.append(ChatColor.AQUA + "Name : \"" + ChatColor.GRAY + jsonObject.get("name"));
	                        stringBuilder.append(ChatColor.AQUA + "\" ID : \"" + ChatColor.GRAY + jsonObject.get("id"));
	                        stringBuilder.append(ChatColor.AQUA + "\" Slug : \"" + ChatColor.GRAY + jsonObject.get("slug"));
	                        stringBuilder.append(ChatColor.AQUA + "\" Stage : \"" + ChatColor.GRAY + jsonObject.get("stage") + ChatColor.AQUA + "\"\n");
	                        sortedMap.put(i + 1, stringBuilder.toString());
	                        // Clears the builder so each map entry holds only that project's line.
	                        stringBuilder.setLength(0);
	                    }
	            		Pages pages = new Pages(sortedMap, 20, ChatColor.AQUA + "------ " + ChatColor.GOLD + jsonArray.size() + ChatColor.AQUA + " plugins ------\nPage /page/ of /totalPages/.\n" + ChatColor.GRAY + "Turn the page with " + ChatColor.AQUA + "/p-d page <page>" + ChatColor.GRAY + ".", 3);
	            		sender.sendMessage(pages.getPage(1));
	            		// Replaces any earlier search this sender cached, so /p-d page always
	            		// pages the latest results.
	            		PluginsDownloader.pages.put(sender.getName(), pages);
	                    return;
	                }
	                // A parsed array with no elements ends silently, without the "Nothing was
	                // found" message.
	                return;
	            }
				break;
			case GET_PROJECT_LAST_FILE_INFORMATIONS:
				connection = new URL(PluginsDownloader.config.API_Protocol + PluginsDownloader.config.API_URL + PluginsDownloader.config.API_Infos + args).openConnection();
	            connection.addRequestProperty("User-Agent", "Plugins Downloader");
	            if(!PluginsDownloader.config.API_Key.equalsIgnoreCase("NONE")){
	            	connection.addRequestProperty("X-API-Key", PluginsDownloader.config.API_Key);
	            }
	            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	            response = bufferedReader.readLine();
	            bufferedReader.close();
	            if(response != null && !response.equals("[]")){
	                final JSONArray jsonArray = (JSONArray)JSONValue.parseWithException(response);
	                if(jsonArray.size() > 0){
	                	// The last array element is taken as the project's latest file.
	                	JSONObject jsonObject = (JSONObject)jsonArray.get(jsonArray.size() - 1);
	                    StringBuilder stringBuilder = new StringBuilder();
	                    stringBuilder.append(ChatColor.AQUA + "------ " + ChatColor.GOLD + jsonObject.get("name") + ChatColor.AQUA + " ------" + "\n");
	                    stringBuilder.append(ChatColor.AQUA + "File name : \"" + ChatColor.GRAY + jsonObject.get("fileName"));
	                    stringBuilder.append(ChatColor.AQUA + "\"\nType : \"" + ChatColor.GRAY + jsonObject.get("releaseType"));
	                    stringBuilder.append(ChatColor.AQUA + "\"\nBukkit version : \"" + ChatColor.GRAY + jsonObject.get("gameVersion"));
	                    stringBuilder.append(ChatColor.AQUA + "\"\nDownload URL : \"" + ChatColor.GRAY + jsonObject.get("downloadUrl") + ChatColor.AQUA + "\"");
	                    sender.sendMessage(stringBuilder.toString());
	                }
	                return;
	            }
				break;
			case DOWNLOAD:
				// Uses the same files endpoint as the infos mode, then acts on that last file
				// instead of printing it.
				connection = new URL(PluginsDownloader.config.API_Protocol + PluginsDownloader.config.API_URL + PluginsDownloader.config.API_Infos + args).openConnection();
	            connection.addRequestProperty("User-Agent", "Plugins Downloader");
	            if(!PluginsDownloader.config.API_Key.equalsIgnoreCase("NONE")){
	            	connection.addRequestProperty("X-API-Key", PluginsDownloader.config.API_Key);
	            }
	            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	            response = bufferedReader.readLine();
	            bufferedReader.close();
	            if(response != null && !response.equals("[]")){
	                final JSONArray jsonArray = (JSONArray)JSONValue.parseWithException(response);
	                if(jsonArray.size() > 0){
	                	JSONObject jsonObject = (JSONObject)jsonArray.get(jsonArray.size() - 1);
	                	String url = String.valueOf(jsonObject.get("downloadUrl"));
	                	// Non-JAR links are refused and the sender is pointed to the infos command
	                	// to fetch them by hand.
	                	if(!url.endsWith(".jar")){
	            			sender.sendMessage(ChatColor.RED + "This file is not a JAR file ! You still able to download it by getting the project informations (/p-d infos " + args + ") and clicking on the download URL.");
	            			return;
	                	}
	                	final File destination = new File(PluginsDownloader.pluginsFolder, String.valueOf(jsonObject.get("fileName")));
	                	// Stops a fileName such as "../x.jar" from writing outside the plugins
	                	// folder.
	                	if(!isInsideFolder(PluginsDownloader.pluginsFolder, destination)){
	                		sender.sendMessage(ChatColor.RED + "The file name '" + jsonObject.get("fileName") + "' is not a valid plugin file name.");
	                		return;
	                	}
	                	new Downloader(new URL(url), destination, sender).start();
	                }
	                return;
	            }
				break;
			}
        	// Reached when the response is null or exactly "[]".
        	sender.sendMessage(ChatColor.RED + "Nothing was found for those arguments.");
        }
        catch(final Exception ex){
        	// Any exception, including network, parse and cast failures, is reported to the sender
        	// with the mode name.
        	sender.sendMessage(ChatColor.RED + "Error occured while executing the action '" + mode + "' : '" + ex + "'.");
        }
    }
    
    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator appended to the prefix stops a folder "/srv/plugins" from matching
     * "/srv/plugins2/x.jar". The length check rejects a path equal to the prefix itself.
     */
    private static boolean isInsideFolder(final File folder, final File file) throws java.io.IOException {
    	final String folderPath = folder.getCanonicalPath();
    	final String filePath = file.getCanonicalPath();
    	final String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
    	return filePath.startsWith(prefix) && filePath.length() > prefix.length();
    }
    
    /**
     * The CurseforgeUtils mode enumerator.
     *
     */
    
    public enum CurseforgeUtilsMode {
    	/**
    	 * The infos and last-file-infos subcommands both map to
    	 * GET_PROJECT_LAST_FILE_INFORMATIONS.
    	 */
    	SEARCH, GET_PROJECT_LAST_FILE_INFORMATIONS, DOWNLOAD;
    }
    
}
