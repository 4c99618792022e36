/*
 * Turns a JSON document with a "types" array into a flat list of PGEftPkg. Each type entry that
 * has a "type" key contributes every object in its "packs" array, in order. Any failure is
 * rethrown as it is.
 */
package us.renbenix.edit.sdk.core.resource.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.model.PGEftPkg;

public class EftPkgParser implements Parser {

    @Override
    public Object parse(String data) {
        return parseEftPkgs(data);
    }

    public List parseEftPkgs(String param) {

        try {
            JSONObject eftPkgsObj = new JSONObject(param);
            JSONArray typesJson = eftPkgsObj.getJSONArray("types");

            List<PGEftPkg> eftList = new ArrayList<>();
            for (int i = 0; i < typesJson.length(); i++) {
                JSONObject typeObj = typesJson.getJSONObject(i);

                if (!typeObj.has("type")) {
                    continue;
                }

                // Each pack is serialized again and handed to PGEftPkg.fromJson. A type entry
                // without "packs" throws and ends the whole parse.
                JSONArray pkgsJson = typeObj.getJSONArray("packs");
                for (int j = 0; j < pkgsJson.length(); j++) {
                    JSONObject pkgJson = pkgsJson.getJSONObject(j);
                    PGEftPkg pkg = PGEftPkg.fromJson(pkgJson.toString());
                    eftList.add(pkg);
                }
            }

            return eftList;
        } catch (Throwable e) {
            // Lets the checked JSONException escape parse, which declares none.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the original exception unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
