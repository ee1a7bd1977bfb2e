package cc.vv.lkdouble.server;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import cc.vv.lkdouble.server.LkServer.Api;
import cc.vv.lkdouble.server.LkServer.Req;
import cc.vv.lkdouble.server.Store.Ad;

import static cc.vv.lkdouble.server.LkServer.db;
import static cc.vv.lkdouble.server.LkServer.fail;
import static cc.vv.lkdouble.server.LkServer.m;
import static cc.vv.lkdouble.server.LkServer.now;
import static cc.vv.lkdouble.server.LkServer.url;

/**
 * Stand-in for the backend's ad, file, control and log services: adverts by location with show and
 * click counts, file upload (served back under files/), app version, the main screen's dynamic
 * resources, client logs.
 */
final class MiscApi {

    private MiscApi() {
    }

    static void register(Map<String, Api> r) {
        r.put("api/adsys/advertisement/V0_0_1/findAdvByLocation", MiscApi::findAdv);
        r.put("api/adsys/advertisement/V0_0_1/modifyRuleByClick", MiscApi::click);
        r.put("api/file/upload", MiscApi::upload);
        r.put("api/system/app/V0_0_1/getNewVersion", MiscApi::version);
        r.put("api/system/app/V0_0_1/getDynamicResource", MiscApi::dynamic);
        r.put("api/log/client/V0_0_1/behaviorInfo", MiscApi::log);
        r.put("api/log/client/V0_0_1/errorInfo", MiscApi::log);
    }

    /** One active advert for the location, the least shown first. */
    private static Object findAdv(Req r) {
        Ad best = null;
        for (Ad a : db.ads) {
            if (a.advLocation.equals(r.s("location")) && "1".equals(a.advStatus) && (best == null || a.shows < best.shows)) {
                best = a;
            }
        }
        if (best == null) {
            return fail(400, "该位置没有广告");
        }
        best.shows++;
        return m("id", best.id, "advId", best.advId, "advLocation", best.advLocation, "advType", best.advType,
                "advLink", url(best.advLink), "advOutLink", url(best.advOutLink), "advTitle", best.advTitle,
                "advStatus", best.advStatus, "advDuration", best.advDuration);
    }

    /** Counts a click on an advert shown at the given location (optMarke 2 = click). */
    private static Object click(Req r) {
        for (Ad a : db.ads) {
            if (a.advId.equals(r.s("advId")) && a.advLocation.equals(r.s("location"))) {
                if ("2".equals(r.s("optMarke"))) {
                    a.clicks++;
                }
                return null;
            }
        }
        return fail(400, "广告不存在");
    }

    /** Each file part is kept and served at files/{id}{ext}; smallUrl is the same picture under a second name. */
    private static Object upload(Req r) {
        r.me();
        if (r.files.isEmpty()) {
            return fail(500, "没有上传文件");
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            String name = r.fileNames.get(f.getKey());
            String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
            String id = db.id();
            db.files.put(id + ext, f.getValue());
            db.files.put(id + "_s" + ext, f.getValue());
            int w = 0, h = 0;
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(f.getValue()));
                if (img != null) {
                    w = img.getWidth();
                    h = img.getHeight();
                }
            } catch (java.io.IOException e) {
                // not a picture
            }
            out.add(m("id", id, "url", url("files/" + id + ext), "smallUrl", url("files/" + id + "_s" + ext), "type", "image",
                    "name", name, "appId", r.s("appId"), "width", w, "height", h, "w", w, "h", h));
        }
        return out;
    }

    private static Object version(Req r) {
        JsonObject v = db.seed.getAsJsonObject("appVersion");
        return m("version", v.get("version").getAsString(), "downloadUrl", url(v.get("downloadUrl").getAsString()),
                "versionRemark", v.get("versionRemark").getAsString(), "packetname", r.s("packetname"));
    }

    /** The main screen's theme images and sounds (URLs the app then downloads) and the progress per tap. */
    private static Object dynamic(Req r) {
        Map<String, Object> d = new LinkedHashMap<>();
        for (Map.Entry<String, com.google.gson.JsonElement> e : db.seed.getAsJsonObject("dynamicResource").entrySet()) {
            d.put(e.getKey(), e.getKey().equals("span") ? (Object) e.getValue().getAsInt() : url(e.getValue().getAsString()));
        }
        return d;
    }

    private static Object log(Req r) {
        Map<String, String> entry = new LinkedHashMap<>(r.p);
        entry.put("path", r.path);
        entry.put("time", String.valueOf(now()));
        db.logs.add(entry);
        return null;
    }
}
