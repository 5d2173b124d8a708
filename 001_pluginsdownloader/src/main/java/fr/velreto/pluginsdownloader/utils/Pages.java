package fr.velreto.pluginsdownloader.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * Splits entries into chat pages. The header takes its lines out of each page, so a page holds the
 * rest of them as entries, in the map's order.
 */
public class Pages {

	private final List<String> entries;
	private final int entriesPerPage;
	private final String header;

	public Pages(final SortedMap<Integer, String> entries, final int linesPerPage, final String header, final int headerLines) {
		this.entries = new ArrayList<String>(entries.values());
		this.entriesPerPage = linesPerPage - headerLines;
		this.header = header;
	}

	public int getTotalPages() {
		return (entries.size() + entriesPerPage - 1) / entriesPerPage;
	}

	/**
	 * The header, with /page/ and /totalPages/ filled in, then the entries of that page.
	 */
	public String getPage(final int page) {
		final StringBuilder builder = new StringBuilder(header.replace("/page/", String.valueOf(page)).replace("/totalPages/", String.valueOf(getTotalPages())));
		builder.append('\n');
		final int first = (page - 1) * entriesPerPage;
		for (int i = Math.max(first, 0); i < Math.min(first + entriesPerPage, entries.size()); i++) {
			builder.append(entries.get(i));
		}
		// Entries end with a line break of their own.
		return builder.toString().trim();
	}

}
