package fr.velreto.pluginsdownloader.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * Chat pages of entries, in the order of the map. The header's lines are taken out of each page.
 *
 */
public class Pages {
	
	private final List<String> entries;
	private final int entriesPerPage;
	private final String header;
	
	public Pages(final SortedMap<Integer, String> entries, final int linesPerPage, final String header, final int headerLines){
		this.entries = new ArrayList<String>(entries.values());
		this.entriesPerPage = linesPerPage - headerLines;
		this.header = header;
	}
	
	public int getTotalPages(){
		return (entries.size() + entriesPerPage - 1) / entriesPerPage;
	}
	
	/**
	 * The header, with /page/ and /totalPages/ filled in, then the entries of that page.
	 */
	public String getPage(final int page){
		StringBuilder stringBuilder = new StringBuilder(header.replace("/page/", String.valueOf(page)).replace("/totalPages/", String.valueOf(getTotalPages()))).append('\n');
		int first = (page - 1) * entriesPerPage;
		for(int i = Math.max(first, 0); i < Math.min(first + entriesPerPage, entries.size()); i++){
			stringBuilder.append(entries.get(i));
		}
		// Each entry ends with its own line break.
		return stringBuilder.toString().trim();
	}
	
}
