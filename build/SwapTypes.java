/*
 * Patches a built resource archive in place so that types 1 and 2 of package 0x7f trade ids, then
 * checks a hand-written R.java against the result. main reads each .ap_ entry into memory as a
 * little-endian ByteBuffer. It hands resources.arsc to swapTable and binary XML files to swapXml;
 * both walk chunks by their size fields and only overwrite ints or bytes at fixed offsets.
 * swapTable also returns the type/name to id map, already in swapped form, for the final
 * comparison. After the archive is replaced, the generated R.java files get the same swap by
 * regex.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step after aapt. Debian's aapt 1 insists that attr is type 0x01 of the app package, but
 * the hand-written R.java has anim there; res/values/public.xml pins anim at 0x02, and this swaps
 * the type ids 0x01 and 0x02 of package 0x7f everywhere they appear: resources.arsc (type names,
 * typeSpec and type chunks, references, attribute references, style parents and keys), every
 * compiled XML in the .ap_ and the R.java files aapt generated. Nothing changes size. Then every
 * int of the hand-written R.java that the table holds is compared with the table; a drift fails.
 *
 * Usage: java build/SwapTypes.java resources.ap_ generated-R-folder R.java
 */
public class SwapTypes {

    /**
     * Ids outside package 0x7f or types 1 and 2 come back unchanged. The mask clears only the type
     * byte and 3 - type maps 1 to 2 and 2 to 1, so 0x7f010005 becomes 0x7f020005, and applying it
     * twice restores the input.
     */
    static int swap(int ref) {
        int type = (ref >>> 16) & 0xff;
        if ((ref >>> 24) == 0x7f && (type == 1 || type == 2)) {
            return (ref & 0xff00ffff) | ((3 - type) << 16);
        }
        return ref;
    }

    /** A Res_value at off: references and attribute references (plain or dynamic) are swapped. */
    static void swapValue(ByteBuffer b, int off) {
        // In a Res_value the data type is the byte at offset 3 and the 32-bit data sits at offset
        // 4; data of any other type is left as it is.
        int dataType = b.get(off + 3) & 0xff;
        if (dataType == 1 || dataType == 2 || dataType == 7 || dataType == 8) {
            b.putInt(off + 4, swap(b.getInt(off + 4)));
        }
    }

    /**
     * Decodes every string of a string pool chunk. The count is at +8, the UTF-8 flag 0x100 is in
     * the flags at +16, the string data starts at +20, and the offset table begins right after the
     * chunk header, whose size is the short at +2.
     */
    static String[] strings(ByteBuffer b, int pool) {
        int count = b.getInt(pool + 8);
        boolean utf8 = (b.getInt(pool + 16) & 0x100) != 0;
        int start = pool + b.getInt(pool + 20);
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            int p = start + b.getInt(pool + b.getShort(pool + 2) + i * 4);
            if (utf8) {
                // A UTF-8 entry first gives its length in UTF-16 units, which is skipped, then its
                // byte length; either takes two bytes when the high bit is set, so 0x81 0x23 gives
                // (0x01 << 8) | 0x23 = 291.
                p += (b.get(p) & 0x80) != 0 ? 2 : 1;
                int len = b.get(p) & 0xff;
                if ((len & 0x80) != 0) len = ((len & 0x7f) << 8) | (b.get(p + 1) & 0xff);
                p += (b.get(p) & 0x80) != 0 ? 2 : 1;
                byte[] s = new byte[len];
                for (int k = 0; k < len; k++) s[k] = b.get(p + k);
                result[i] = new String(s, StandardCharsets.UTF_8);
            } else {
                int len = b.getShort(p) & 0xffff;
                // A UTF-16 length with the top bit set spans two units, so the characters start
                // two bytes later.
                if ((len & 0x8000) != 0) {
                    len = ((len & 0x7fff) << 16) | (b.getShort(p + 2) & 0xffff);
                    p += 2;
                }
                char[] s = new char[len];
                for (int k = 0; k < len; k++) s[k] = b.getChar(p + 2 + k * 2);
                result[i] = new String(s);
            }
        }
        return result;
    }

    /** Swaps the table in place and returns "type/name" -> id of the app package. */
    static Map<String, Integer> swapTable(ByteBuffer b) {
        Map<String, Integer> ids = new HashMap<>();
        for (int chunk = b.getShort(2); chunk < b.limit(); chunk += b.getInt(chunk + 4)) {
            if (b.getShort(chunk) != 0x0200 || b.getInt(chunk + 8) != 0x7f) continue;
            // The package header holds its id at +8 and a 256-byte name; the type and key pool
            // offsets at +268 and +276 are relative to the chunk.
            int typePool = chunk + b.getInt(chunk + 268);
            int keyPool = chunk + b.getInt(chunk + 276);
            String[] types = strings(b, typePool);
            // Type string i names type id i + 1. Requiring attr then anim also makes a second run
            // on an already swapped archive stop here instead of swapping the ids back.
            if (!types[0].equals("attr") || !types[1].equals("anim")) {
                throw new IllegalStateException("expected attr, anim as types 1 and 2, found " + types[0] + ", " + types[1]);
            }
            // Exchanging the first two entries of the offset table renames type 1 to anim and type
            // 2 to attr without moving any string bytes; the names are read again so that types[id
            // - 1] matches the new ids.
            int offsets = typePool + b.getShort(typePool + 2);
            int first = b.getInt(offsets);
            b.putInt(offsets, b.getInt(offsets + 4));
            b.putInt(offsets + 4, first);
            types = strings(b, typePool);
            String[] keys = strings(b, keyPool);
            int end = chunk + b.getInt(chunk + 4);
            for (int c = chunk + b.getShort(chunk + 2); c < end; c += b.getInt(c + 4)) {
                short kind = b.getShort(c);
                if (kind != 0x0201 && kind != 0x0202) continue;
                // The one-byte id goes through swap as a full id: 1 becomes 0x7f010000, swaps to
                // 0x7f020000 and yields 2.
                int id = swap(0x7f000000 | ((b.get(c + 8) & 0xff) << 16)) >>> 16 & 0xff;
                b.put(c + 8, (byte) id);
                // A typeSpec chunk needs only its id byte changed.
                if (kind == 0x0202) continue;
                // The offset table below is read as dense 32-bit offsets, which flag bits 0x01 and
                // 0x02 of the byte at +9 would invalidate, so such chunks stop the build.
                if ((b.get(c + 9) & 0x03) != 0) throw new IllegalStateException("sparse or 16-bit type chunk");
                int count = b.getInt(c + 12);
                int entries = c + b.getInt(c + 16);
                for (int e = 0; e < count; e++) {
                    // Entry count is at +12 and entry data starts at the offset at +16; an offset
                    // of -1 means this configuration has no value at that index.
                    int offset = b.getInt(c + b.getShort(c + 2) + e * 4);
                    if (offset == -1) continue;
                    int entry = entries + offset;
                    // The map uses the already swapped id, so an anim at index 0 is stored as
                    // 0x7f020000. A name present in several configurations is put again with the
                    // same id.
                    ids.put(types[id - 1] + "/" + keys[b.getInt(entry + 4)], 0x7f000000 | id << 16 | e);
                    int size = b.getShort(entry) & 0xffff;
                    // Without the complex flag 0x0001, a single Res_value follows the entry
                    // header, whose size is the entry's first short.
                    if ((b.getShort(entry + 2) & 0x0001) == 0) {
                        swapValue(b, entry + size);
                        continue;
                    }
                    // A map entry keeps its parent id at +8 and item count at +12. Each 12-byte
                    // item holds a name id and then a Res_value, and both are swapped.
                    b.putInt(entry + 8, swap(b.getInt(entry + 8)));
                    int maps = b.getInt(entry + 12);
                    for (int m = 0; m < maps; m++) {
                        int map = entry + size + m * 12;
                        b.putInt(map, swap(b.getInt(map)));
                        swapValue(b, map + 4);
                    }
                }
            }
        }
        return ids;
    }

    /** Swaps a compiled XML file in place: its resource map and every typed attribute value. */
    static void swapXml(ByteBuffer b) {
        // Starts after the XML file header and walks sibling chunks until the buffer ends.
        for (int c = b.getShort(2); c < b.limit(); c += b.getInt(c + 4)) {
            short kind = b.getShort(c);
            int header = b.getShort(c + 2);
            // Resource map: one attribute id per int, filling the chunk after its header.
            if (kind == 0x0180) {
                for (int p = c + header; p < c + b.getInt(c + 4); p += 4) b.putInt(p, swap(b.getInt(p)));
            } else if (kind == 0x0102) {
                int ext = c + header;
                int start = ext + (b.getShort(ext + 8) & 0xffff);
                int size = b.getShort(ext + 10) & 0xffff;
                int count = b.getShort(ext + 12) & 0xffff;
                for (int a = 0; a < count; a++) swapValue(b, start + a * size + 12);
            } else if (kind == 0x0104) {
                swapValue(b, c + header + 4);
            }
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        Path apk = Paths.get(args[0]);
        Map<String, Integer> ids = null;
        // The new archive is built in memory while the input is still open for reading, and the
        // file is overwritten only after both streams have closed.
        ByteArrayOutputStream rewritten = new ByteArrayOutputStream();
        try (ZipFile zip = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(rewritten)) {
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                ZipEntry entry = en.nextElement();
                byte[] data = read(zip.getInputStream(entry));
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (entry.getName().equals("resources.arsc")) {
                    ids = swapTable(b);
                } else if (entry.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003) {
                    swapXml(b);
                }
                // Only name and method carry over, so ZipOutputStream works out sizes for deflated
                // entries itself.
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setMethod(entry.getMethod());
                // ZipOutputStream requires size, compressed size and CRC on a STORED entry before
                // putNextEntry.
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.write(apk, rewritten.toByteArray());

        // Matches lowercase hex ids of package 0x7f with type 01 or 02, so 0x7f010003 is rewritten
        // to 0x7f020003 and back, the same mapping as swap.
        Pattern hex = Pattern.compile("0x7f0([12])([0-9a-f]{4})");
        List<Path> generated = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Paths.get(args[1]))) {
            files.filter(p -> p.toString().endsWith("R.java")).forEach(generated::add);
        }
        for (Path r : generated) {
            Matcher m = hex.matcher(new String(Files.readAllBytes(r), StandardCharsets.UTF_8));
            StringBuffer sb = new StringBuffer();
            while (m.find()) m.appendReplacement(sb, "0x7f0" + (3 - Integer.parseInt(m.group(1))) + m.group(2));
            m.appendTail(sb);
            Files.write(r, sb.toString().getBytes(StandardCharsets.UTF_8));
        }

        List<String> drift = new ArrayList<>();
        String type = null;
        // The last class name seen on any earlier line is the type. Only fields with a decimal
        // literal match, so hex values are never compared.
        Pattern cls = Pattern.compile("class (\\w+)");
        Pattern field = Pattern.compile("int (\\w+)\\s*=\\s*(\\d+)\\s*;");
        for (String line : Files.readAllLines(Paths.get(args[2]), StandardCharsets.UTF_8)) {
            Matcher c = cls.matcher(line);
            if (c.find()) type = c.group(1);
            Matcher f = field.matcher(line);
            if (!f.find()) continue;
            // Names absent from the table are skipped. For example, anim/fade = 2130837504
            // (0x7f020000) agrees only if the swapped table has fade at anim index 0.
            Integer actual = ids.get(type + "/" + f.group(1));
            if (actual != null && actual != Integer.parseInt(f.group(2))) {
                drift.add(String.format("%s/%s: R.java %s, table 0x%08x", type, f.group(1), f.group(2), actual));
            }
        }
        if (!drift.isEmpty()) {
            System.err.println("R.java and the resource table disagree:\n" + String.join("\n", drift));
            // The .ap_ and the generated files have already been rewritten when this exit happens.
            System.exit(1);
        }
        System.out.println("SwapTypes: attr/anim swapped, R.java agrees with " + ids.size() + " table entries");
    }
}
