/*
 * Seeds the dictionary and city tables from a tab-separated raw resource. The work is skipped when
 * a dictionary entry with key "sex" already exists. loadOnce reads every line and builds Dicts and
 * Citys lists in memory. Both lists are inserted through the adapter only after the whole file has
 * been read. A read error is rethrown as IllegalStateException.
 */
package com.pelnotro.eyeScope.db;

import android.content.Context;

import com.pelnotro.eyeScope.R;
import com.pelnotro.eyeScope.bean.Citys;
import com.pelnotro.eyeScope.bean.Dicts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Fills the local dictionaries and cities (res/raw/local_data.txt) that the pickers and labels
 * read, once: when the dictionary table is still empty.
 */
public final class LocalData {

    private LocalData() {
    }

    public static void loadOnce(Context context, EyeScopeDBAdapter adapter) {
        // The "sex" dictionary entry is the marker that the tables were already seeded.
        if (adapter.getDictByDictKey("sex") != null) {
            return;
        }
        ArrayList<Dicts> dicts = new ArrayList<>();
        ArrayList<Citys> citys = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.local_data), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Fields are split on tabs. A dict line needs at least four fields and a city line
                // at least six, or indexing throws. Lines with any other first field, including
                // empty lines, are ignored.
                String[] f = line.split("\t");
                if (f[0].equals("dict")) {
                    Dicts item = new Dicts();
                    // Ids are 1-based positions in the order dict lines appear; for example, the
                    // third dict line gets id "3".
                    item.setId(String.valueOf(dicts.size() + 1));
                    item.setDictKey(f[1]);
                    item.setDictId(f[2]);
                    item.setDictValue(f[3]);
                    if (f.length > 4) {
                        item.setDictDesc(f[4]);
                    }
                    // Field 5 is matched only against dict lines read earlier, so a parent must
                    // appear above its child. For example, "sex:1" matches the entry with dictKey
                    // sex and dictId 1. If several entries match, the last one wins; with no
                    // match, parentId stays unset.
                    for (int i = 0; f.length > 5 && i < dicts.size(); i++) { // the parent, "dictKey:dictId"
                        if (f[5].equals(dicts.get(i).getDictKey() + ":" + dicts.get(i).getDictId())) {
                            item.setParentId(dicts.get(i).getId());
                        }
                    }
                    dicts.add(item);
                } else if (f[0].equals("city")) {
                    Citys item = new Citys();
                    item.setCityId(f[1]);
                    // Field 1 fills both cityId and cityCode.
                    item.setCityCode(f[1]);
                    item.setCityParentCode(f[2]);
                    item.setCityName(f[3]);
                    item.setCityLevel(f[4]);
                    item.setFullName(f[5]);
                    citys.add(item);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("local data unreadable", e);
        }
        // Inserts run only after parsing ends, so an exception thrown while reading leaves both
        // tables untouched.
        adapter.insertDicts(dicts);
        adapter.insertCitys(citys);
    }
}
