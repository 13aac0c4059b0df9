/*
 * Immutable playlist holding tracks, four groups of URI entries, metadata, chapters, attributes
 * and tags, plus the distinct URIs across tracks and entries. The constructor gathers those URIs
 * in first-seen order and wraps each list and the map in a read-only view. copyWithItems builds a
 * narrowed copy from stream selections, using selectByType to keep the chosen tracks and the
 * chosen entries of the two middle groups.
 */
package app.tasks;

import media.MediaInfo;

import android.net.Uri;

import streams.StreamSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Playlist extends BasePlaylist {

    /**
     * Shared empty instance; metadata is null while chapters is an empty list rather than null.
     */
    public static final Playlist EMPTY = new Playlist("", Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), null, Collections.emptyList(), false, Collections.emptyMap(), Collections.emptyList());
    public final MediaInfo metadata;
    public final Map attributes;
    public final List tags;
    public final List chapters;
    /**
     * Distinct URIs in order: tracks first, then leading, group-one, group-two and trailing
     * entries.
     */
    public final List uniqueUris;

    public final List tracks;
    public final List leadingEntries;
    public final List groupOneEntries;
    public final List groupTwoEntries;
    public final List trailingEntries;

    /**
     * tracks must hold Track objects and list2 to list5 UriEntry objects, or the casts below throw
     * ClassCastException. The lists are wrapped in views, not copied, so later changes by the
     * caller show through.
     */
    public Playlist(String str, List list, List tracks, List list2, List list3, List list4, List list5, MediaInfo mediaInfo, List list6, boolean z, Map attributes, List tags) {
        super(str, list, z);
        ArrayList un = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            Uri uri = ((Track) tracks.get(i)).uri;
            // contains is a linear scan, so only the first occurrence of each URI is kept, at a
            // cost that grows quadratically with the number of URIs.
            if (!un.contains(uri)) {
                un.add(uri);
            }
        }
        addUniqueUris(list2, un);
        addUniqueUris(list3, un);
        addUniqueUris(list4, un);
        addUniqueUris(list5, un);
        this.uniqueUris = Collections.unmodifiableList(un);

        this.tracks = Collections.unmodifiableList(tracks);
        this.leadingEntries = Collections.unmodifiableList(list2);
        this.groupOneEntries = Collections.unmodifiableList(list3);
        this.groupTwoEntries = Collections.unmodifiableList(list4);
        this.trailingEntries = Collections.unmodifiableList(list5);

        this.metadata = mediaInfo;
        // A null chapters list stays null instead of becoming empty.
        this.chapters = list6 != null ? Collections.unmodifiableList(list6) : null;

        this.attributes = Collections.unmodifiableMap(attributes);
        this.tags = Collections.unmodifiableList(tags);
    }

    // Keeps the items whose position is selected for the given group.
    public static ArrayList selectByType(List list, int n, List list2) {
        // Output follows the order of list, not the order of the selections, and the break keeps
        // an item once even if several selections name it. Example: list [a, b, c], n 0 and
        // selections (0,2), (1,0), (0,0) give [a, c].
        ArrayList arrayList = new ArrayList<>(list2.size());
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            for (int j = 0; j < list2.size(); j++) {
                StreamSelection selection = (StreamSelection) list2.get(j);
                if (selection.groupIndex == n && selection.itemIndex == i) {
                    arrayList.add(obj);
                    break;
                }
            }
        }
        return arrayList;
    }

    public static void addUniqueUris(List list, ArrayList arrayList) {
        for (int i = 0; i < list.size(); i++) {
            Uri uri = ((UriEntry) list.get(i)).uri;
            if (!arrayList.contains(uri)) {
                arrayList.add(uri);
            }
        }
    }

    @Override
    public final Object copyWithItems(List list) {
        // Group 0 selects tracks, 1 the first entry group and 2 the second; leading and trailing
        // entries are dropped, and the new constructor recomputes uniqueUris from what remains.
        ArrayList arrayList = selectByType(this.tracks, 0, list);
        @SuppressWarnings("unchecked")
        List unmodifiableList = Collections.EMPTY_LIST;
        ArrayList arrayList2 = selectByType(this.groupOneEntries, 1, list);
        ArrayList arrayList3 = selectByType(this.groupTwoEntries, 2, list);
        @SuppressWarnings("unchecked")
        List unmodifiableList2 = Collections.EMPTY_LIST;
        Map map = this.attributes;
        List tags = this.tags;
        return new Playlist(this.title, this.items, arrayList, unmodifiableList, arrayList2, arrayList3, unmodifiableList2, this.metadata, this.chapters, this.enabled, map, tags);
    }
}
