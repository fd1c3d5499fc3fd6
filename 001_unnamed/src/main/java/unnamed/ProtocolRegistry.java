package unnamed;

import annotations.Nullable;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class ProtocolRegistry {
    public static final int KIND_3103 = 3103;
    public static final int KIND_3101 = 3101;
    public static final int KIND_3102 = 3102;
    public static final int KIND_3104 = 3104;
    public static final int KIND_3303 = 3303;
    public static final int KIND_3301 = 3301;
    public static final int KIND_3302 = 3302;
    public static final int KIND_3304 = 3304;
    public static final int KIND_3401 = 3401;
    public static final int KIND_3417 = 3417;
    public static final int KIND_3403 = 3403;
    public static final int KIND_3402 = 3402;
    public static final int KIND_3420 = 3420;
    public static final int KIND_3421 = 3421;
    public static final int KIND_3422 = 3422;
    public static final int KIND_1003 = 1003;
    public static final int KIND_3404 = 3404;
    public static final int KIND_3407 = 3407;
    public static final int KIND_3405 = 3405;
    public static final int KIND_3406 = 3406;
    private static final Map<Integer, Registration> HANDLERS;
    private static final Map<Integer, Class<? extends AudioSettings>> CLASSES_BY_ID;
    public static final Filter DEFAULT_FILTER;
    private static final Map<Integer, Integer> EVENT_REMAPS;
    private static final int NONE = -1;
    private static final String[] STRINGS;

    // Decodes the string table, then creates and fills the registries.
    static {
        String[] decoded = new String[81];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0012';
        int offset = -1;
        decode: while (true) {
            int key = 66;
            offset++;
            if (packed.isEmpty()) {
                STRINGS = decoded;
                HANDLERS = new HashMap<>();
                CLASSES_BY_ID = new HashMap<>();
                DEFAULT_FILTER = new Filter(1, 1);
                EVENT_REMAPS = new HashMap<>();
                initRemaps();
                registerAll();
                break;
            }
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int currentKey = key;
                boolean checkEnd = charCount > 1;
                while (true) {
                    if (checkEnd) {
                        if (charCount <= index) {
                            String value = new String(chars).intern();
                            switch (currentStage) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    STRINGS = decoded;
                                    HANDLERS = new HashMap<>();
                                    CLASSES_BY_ID = new HashMap<>();
                                    DEFAULT_FILTER = new Filter(1, 1);
                                    EVENT_REMAPS = new HashMap<>();
                                    initRemaps();
                                    registerAll();
                                    break decode;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue decode;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\u0002';
                                    offset = -1;
                                    break;
                            }
                            key = 127;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int xorKey = currentKey;
                    int position = index;
                    while (true) {
                        char current = chars[position];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 34;
                                break;
                            case 1:
                                mask = 119;
                                break;
                            case 2:
                                mask = 46;
                                break;
                            case 3:
                                mask = 94;
                                break;
                            case 4:
                                mask = 64;
                                break;
                            case 5:
                                mask = 42;
                                break;
                            default:
                                mask = 24;
                                break;
                        }
                        chars[position] = (char) (current ^ (xorKey ^ mask));
                        index++;
                        if (currentKey != 0) {
                            checkEnd = true;
                            break;
                        }
                        xorKey = currentKey;
                        position = currentKey;
                    }
                }
            }
        }
    }

    public static void initRemaps() {
        EVENT_REMAPS.put(1004, NONE);
        EVENT_REMAPS.put(3424, NONE);
        EVENT_REMAPS.put(3425, 3408);
        EVENT_REMAPS.put(3430, 3403);
        EVENT_REMAPS.put(3431, 3419);
    }

    public static void registerAll() {
        registerHandler(3103, STRINGS[13], ModuleFactories::build3103);
        registerHandler(3101, STRINGS[38], ModuleFactories::build3101);
        registerHandler(3102, STRINGS[46], ModuleFactories::build3103);
        registerHandler(3104, STRINGS[43], ModuleFactories::build3103);
        registerHandler(3303, STRINGS[55], ModuleFactories::build3303);
        registerHandler(3301, STRINGS[26], ModuleFactories::build3301);
        registerHandler(3302, STRINGS[3], ModuleFactories::build3303);
        registerHandler(3304, STRINGS[61], ModuleFactories::build3303);
        registerHandler(3401, STRINGS[4], ModuleFactories::build3401);
        registerHandler(3417, STRINGS[1], ModuleFactories::build3417);
        registerHandler(3403, STRINGS[63], ModuleFactories::build3403);
        registerHandler(3402, STRINGS[35], ModuleFactories::build3402);
        registerHandler(3420, STRINGS[15], ModuleFactories::build3420);
        registerHandler(3421, STRINGS[39], ModuleFactories::build3420);
        registerHandler(3422, STRINGS[22], ModuleFactories::build3420);
        registerHandler(1003, STRINGS[40], ModuleFactories::build1003);
        registerHandler(3404, STRINGS[67], ModuleFactories::build3404);
        registerHandler(3405, STRINGS[36], ModuleFactories::build3405);
        registerHandler(3407, STRINGS[80], ModuleFactories::build3407);
        registerHandler(3406, STRINGS[57], ModuleFactories::build3406);
        registerClass(1001, Module1001.class);
        registerClass(1004, Module1004.class);
        registerClass(1002, Module1002.class);
        registerClass(1005, Module1005.class);
        registerClass(3105, ParametricShape.class);
        registerClass(3202, Module3202.class);
        registerClass(3203, Module3203.class);
        registerClass(3201, Module3201.class);
        registerClass(3204, Module3204.class);
        registerClass(3205, Module3205.class);
        registerClass(3306, Module3306.class);
        registerClass(3410, Module3410.class);
        registerClass(3414, Module3414.class);
        registerClass(3307, Module3307.class);
        registerClass(3431, Module3431.class);
        registerClass(3413, Module3413.class);
        registerClass(3430, Shape.class);
        registerClass(3419, Extrusion.class);
        registerClass(3424, Mesh.class);
        registerClass(3416, Defaults.class);
        registerClass(3415, Module3415.class);
        registerClass(3418, Module3418.class);
        registerClass(3412, Module3412.class);
        registerClass(3408, Sphere.class);
        registerClass(3502, Module3502.class);
        registerClass(3504, ShapeElement.class);
        registerClass(3503, EdgeShape.class);
        registerClass(3505, OrientedBoxShape.class);
        registerClass(3501, PanelObject.class);
        registerClass(3425, Module3425.class);
        registerClass(3427, Module3427.class);
        registerClass(3426, Module3426.class);
    }

    private static boolean isKnown(int id) {
        if (CLASSES_BY_ID.get(id) != null) {
            return true;
        }
        if (HANDLERS.get(id) != null) {
            return true;
        }
        Integer mapped = EVENT_REMAPS.get(id);
        if (mapped == null || mapped.intValue() == NONE) {
            return false;
        }
        return true;
    }

    public static int idForTypeName(String name) {
        String key = name;
        if (key.contains("")) {
            key = key.substring(key.lastIndexOf("") + 1);
        }

        switch (key.hashCode()) {
            case -2101739041: {
                if (!key.equals(STRINGS[20])) {
                    break;
                }

                return 3504;
            }
            case -2061467122: {
                if (!key.equals(STRINGS[28])) {
                    break;
                }

                return 3505;
            }
            case -1931932997: {
                if (!key.equals(STRINGS[49])) {
                    break;
                }

                return 3419;
            }
            case -1879225759: {
                if (!key.equals(STRINGS[23])) {
                    break;
                }

                return 3203;
            }
            case -1875398534: {
                if (!key.equals(STRINGS[6])) {
                    break;
                }

                return 3205;
            }
            case -1850981505: {
                if (!key.equals(STRINGS[19])) {
                    break;
                }

                return 3418;
            }
            case -1819641767: {
                if (!key.equals(STRINGS[25])) {
                    break;
                }

                return 3426;
            }
            case -1560443605: {
                if (!key.equals(STRINGS[45])) {
                    break;
                }

                return 3431;
            }
            case -1419154863: {
                if (!key.equals(STRINGS[5])) {
                    break;
                }

                return 3414;
            }
            case -1414237434: {
                if (!key.equals(STRINGS[48])) {
                    break;
                }

                return 1001;
            }
            case -538327535: {
                if (!key.equals(STRINGS[21])) {
                    break;
                }

                return 3204;
            }
            case -507490389: {
                if (!key.equals(STRINGS[77])) {
                    break;
                }

                return 3105;
            }
            case -340886077: {
                if (!key.equals(STRINGS[16])) {
                    break;
                }

                return 3415;
            }
            case -340085175: {
                if (!key.equals(STRINGS[59])) {
                    break;
                }

                return 3501;
            }
            case -75462395: {
                if (!key.equals(STRINGS[37])) {
                    break;
                }

                return 3410;
            }
            case 77324804: {
                if (!key.equals(STRINGS[58])) {
                    break;
                }

                return 3408;
            }
            case 141289367: {
                if (!key.equals(STRINGS[12])) {
                    break;
                }

                return 3202;
            }
            case 167328683: {
                if (!key.equals(STRINGS[50])) {
                    break;
                }

                return 3503;
            }
            case 351999177: {
                if (!key.equals(STRINGS[7])) {
                    break;
                }

                return 3413;
            }
            case 389009756: {
                if (!key.equals(STRINGS[71])) {
                    break;
                }

                return 1004;
            }
            case 464530299: {
                if (!key.equals(STRINGS[51])) {
                    break;
                }

                return 1002;
            }
            case 533299903: {
                if (!key.equals(STRINGS[42])) {
                    break;
                }

                return 3201;
            }
            case 601508778: {
                if (!key.equals(STRINGS[70])) {
                    break;
                }

                return 3424;
            }
            case 861964924: {
                if (!key.equals(STRINGS[8])) {
                    break;
                }

                return 3430;
            }
            case 942304971: {
                if (!key.equals(STRINGS[34])) {
                    break;
                }

                return 3425;
            }
            case 962454285: {
                if (!key.equals(STRINGS[11])) {
                    break;
                }

                return 3307;
            }
            case 1132308878: {
                if (!key.equals(STRINGS[62])) {
                    break;
                }

                return 3412;
            }
            case 1230417796: {
                if (!key.equals(STRINGS[31])) {
                    break;
                }

                return 1005;
            }
            case 1290272135: {
                if (!key.equals(STRINGS[65])) {
                    break;
                }

                return 3306;
            }
            case 2083999351: {
                if (!key.equals(STRINGS[54])) {
                    break;
                }

                return 3502;
            }
            case 2126188836: {
                if (!key.equals(STRINGS[72])) {
                    break;
                }

                return 3416;
            }
        }

        return NONE;
    }

    private static String classNameFor(int id) {
        switch (id) {
            case 1001: {
                return Module1001.class.getName();
            }
            case 1002: {
                return Module1002.class.getName();
            }
            case 1004: {
                return Module1004.class.getName();
            }
            case 1005: {
                return Module1005.class.getName();
            }
            case 3105: {
                return ParametricShape.class.getName();
            }
            case 3201: {
                return Module3201.class.getName();
            }
            case 3202: {
                return Module3202.class.getName();
            }
            case 3203: {
                return Module3203.class.getName();
            }
            case 3204: {
                return Module3204.class.getName();
            }
            case 3205: {
                return Module3205.class.getName();
            }
            case 3306: {
                return Module3306.class.getName();
            }
            case 3307: {
                return Module3307.class.getName();
            }
            case 3408: {
                return Sphere.class.getName();
            }
            case 3410: {
                return Module3410.class.getName();
            }
            case 3412: {
                return Module3412.class.getName();
            }
            case 3413: {
                return Module3413.class.getName();
            }
            case 3414: {
                return Module3414.class.getName();
            }
            case 3415: {
                return Module3415.class.getName();
            }
            case 3416: {
                return Defaults.class.getName();
            }
            case 3418: {
                return Module3418.class.getName();
            }
            case 3419: {
                return Extrusion.class.getName();
            }
            case 3424: {
                return Mesh.class.getName();
            }
            case 3425: {
                return Module3425.class.getName();
            }
            case 3426: {
                return Module3426.class.getName();
            }
            case 3430: {
                return Shape.class.getName();
            }
            case 3431: {
                return Module3431.class.getName();
            }
            case 3501: {
                return PanelObject.class.getName();
            }
            case 3502: {
                return Module3502.class.getName();
            }
            case 3503: {
                return EdgeShape.class.getName();
            }
            case 3504: {
                return ShapeElement.class.getName();
            }
            case 3505: {
                return OrientedBoxShape.class.getName();
            }
        }

        return null;
    }

    public static List<AudioSettings> filterAccessible(List<AudioSettings> modules, Filter filter) {
        boolean active = AppStatus.isActive();
        if (Checks.isEmpty(modules)) {
            return modules;
        }

        if (Filter.matches(filter, DEFAULT_FILTER)) {
            return modules;
        }

        List<AudioSettings> result = new ArrayList<>();
        Iterator<AudioSettings> iterator = modules.iterator();
        boolean checkNext = !active;
        while (true) {
            if (checkNext) {
                if (!iterator.hasNext()) {
                    return result;
                }
                checkNext = false;
                continue;
            }

            AudioSettings module = iterator.next();
            if (isAccessible(module, filter)) {
                result.add(module);
            }
            checkNext = true;
        }
    }

    public static boolean isAccessible(AudioSettings module, Filter filter) {
        if (module == null) {
            return false;
        }

        if (Filter.matches(filter, DEFAULT_FILTER)) {
            return true;
        }

        Integer typeId = remapId(module.getTypeId());
        if (typeId.intValue() == NONE) {
            String name = module.getName();
            String typeName = module.getTypeName();
            AppLog.logger.warn(STRINGS[10] + name + STRINGS[69] + typeName + STRINGS[27]);
            return false;
        }

        return true;
    }

    private static Integer remapId(int id) {
        Integer mapped = EVENT_REMAPS.get(id);
        if (mapped == null) {
            return id;
        }

        return mapped;
    }

    public static boolean writeId(DataOutputStream stream, int id, Filter filter) {
        boolean enabled = AppStatus.isEnabled();
        if (Filter.matches(filter, DEFAULT_FILTER)) {
            try {
                stream.writeInt(id);
                return true;
            } catch (Exception e) {
                AppLog.logger.error(STRINGS[53] + id);
                if (enabled) {
                    return true;
                }
            }
        }

        try {
            Integer mapped = remapId(id);
            if (mapped.intValue() != NONE) {
                stream.writeInt(mapped);
                return true;
            }

            AppLog.logger.error(STRINGS[66] + filter.toString() + STRINGS[52] + id);
            return false;
        } catch (Exception e) {
            AppLog.logger.error(STRINGS[24] + id);
            return true;
        }
    }

    public static Class<? extends AudioSettings> classForId(int id) {
        boolean enabled = AppStatus.isEnabled();
        String className = classNameFor(id);
        Class<?> found = null;
        try {
            found = Class.forName(ClassNames.resolve(className));
        } catch (ClassNotFoundException e) {
            AppLog.logger.debug(AppLog.describe(e));
        }

        if (found == null) {
            return null;
        }

        Class<? extends AudioSettings> result = null;
        boolean done = false;
        Class<?> current = found;
        while (true) {
            if (done) {
                return result;
            }

            if (current == AudioSettings.class) {
                done = true;
                result = (Class<? extends AudioSettings>) found;
            }

            if (current != Object.class) {
                current = current.getSuperclass();
                if (enabled) {
                    continue;
                }
            }

            done = true;
        }
    }

    public static AudioSettings createModule(int id, String name, Application bus, App app) {
        return createModule(classForId(id), name, bus, app);
    }

    public static AudioSettings createModule(Class<? extends AudioSettings> type, String name, Application bus, App app) {
        if (type == null) {
            return null;
        }

        AudioSettings module = null;
        try {
            module = type.getDeclaredConstructor(Application.class, App.class).newInstance(bus, app);
            module.setName(name);
            module.rebuild();
        } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            AppLog.logger.debug(AppLog.describe(e));
        }

        return module;
    }

    public static AudioSettings loadModule(LoadRequest request) throws Exception {
        Target target = resolve(request, null);
        if (target == null) {
            String message = STRINGS[75];
            AppLog.logger.error(message);
            throw new Exception(message);
        }

        if (!isKnown(target.id)) {
            int id = target.id;
            String message = STRINGS[29] + id;
            throw new Exception(message);
        }

        return target.module;
    }

    public static AudioSettings loadModule(DataInputStream stream, App app, String first, String second, @Nullable Path path) throws Exception {
        if (stream == null) {
            return null;
        }

        return loadModule(new LoadRequest(stream, app, true, first, second, path));
    }

    public static AudioSettings loadModule(PropertyMap properties, App app) {
        if (properties == null) {
            return null;
        }

        LoadRequest request = new LoadRequest(properties, app, true, null, null, null);
        AudioSettings module = null;
        try {
            module = loadModule(request);
        } catch (Exception e) {
            AppLog.logger.error(STRINGS[73]);
            AppLog.logger.error(AppLog.describe(e));
        }

        return module;
    }

    public static AudioSettings loadModule(Collection<String> lines, App app) {
        if (lines == null) {
            return null;
        }

        AudioSettings module = loadModule(lines.toArray(new String[lines.size()]), app);
        if (module != null) {
            module.rebuild();
        }

        return module;
    }

    public static AudioSettings loadModule(String[] lines, App app) {
        if (lines == null) {
            return null;
        }

        LoadRequest request = new LoadRequest(lines, app, true, null, null, null);
        AudioSettings module = null;
        try {
            module = loadModule(request);
        } catch (Exception e) {
            AppLog.logger.error(STRINGS[74]);
            AppLog.logger.error(AppLog.describe(e));
        }

        return module;
    }

    private static AudioSettings instantiate(Class<? extends AudioSettings> type, Application bus, App app) {
        if (type == null) {
            return null;
        }

        AudioSettings module = null;
        try {
            module = type.newInstance();
            module.init(bus, app);
        } catch (InstantiationException e) {
            AppLog.logger.debug(STRINGS[56] + type.getSimpleName() + STRINGS[76]);
        } catch (ClassCastException e) {
            AppLog.logger.debug(STRINGS[68] + type.getSimpleName() + STRINGS[0]);
        } catch (IllegalAccessException e) {
            AppLog.logger.debug(STRINGS[33] + type.getSimpleName());
        }

        return module;
    }

    private static Target resolve(LoadRequest request, Accessory accessory) {
        Object source = request.source;
        boolean flag = request.flag;
        String first = request.first;
        String second = request.second;
        App app = request.app;
        boolean enabled = AppStatus.isEnabled();
        Path path = request.path;
        Object data = source;
        if (source instanceof BufferedReader reader) {
            List<String> lines = new ArrayList<>();
            boolean finished = false;
            try {
                boolean readNext = !enabled;
                while (true) {
                    if (readNext) {
                        String line = reader.readLine();
                        if (line == null) {
                            finished = true;
                            if (enabled) {
                                break;
                            }
                        }
                        lines.add(line);
                        if (line.startsWith(STRINGS[60])) {
                            finished = true;
                            if (enabled) {
                                break;
                            }
                        }
                        readNext = false;
                        continue;
                    }

                    if (finished) {
                        break;
                    }
                    readNext = true;
                }

                String[] array = new String[lines.size()];
                lines.toArray(array);
                data = array;
            } catch (Exception e) {
                AppLog.logger.error(STRINGS[41]);
                return null;
            }
        }

        Target target = new Target();
        findTarget: {
            if (data instanceof String[] lines) {
                target = parseTarget(lines);
                if (enabled) {
                    break findTarget;
                }
            }

            if (data instanceof PropertyMap) {
                target = resolveConfigTarget((PropertyMap) data);
                if (enabled) {
                    break findTarget;
                }
            }

            if (data instanceof DataInputStream) {
                target = readTarget((DataInputStream) data);
                if (enabled) {
                    break findTarget;
                }
            }

            if (data instanceof Wrapper) {
                target = targetFor(((Wrapper) data).get());
            }
        }

        if (target.type != null) {
            target.module = loadFrom(target.type, data, app, flag, first, second, path);
            return target;
        }

        Registration handler;
        if (source instanceof String[]) {
            handler = findHandler((String[]) source);
        } else if (source instanceof PropertyMap) {
            handler = findConfigHandler((PropertyMap) source);
        } else {
            handler = HANDLERS.get(target.id);
        }

        if (handler == null) {
            return null;
        }

        target.module = handler.create(request, accessory);
        return target;
    }

    private static void registerHandler(int id, String name, BiFunction<LoadRequest, Accessory, AudioSettings> factory) {
        HANDLERS.put(id, new Registration(id, name, factory));
    }

    public static void registerClass(int id, Class<? extends AudioSettings> type) {
        CLASSES_BY_ID.put(id, type);
    }

    private static Target parseTarget(String[] lines) {
        boolean enabled = AppStatus.isEnabled();
        if (lines == null) {
            return null;
        }

        Target target = new Target();
        for (int i = 0; i < lines.length; i++) {
            String[] parts = lines[i].split(STRINGS[9]);
            String key = parts[0].trim().toUpperCase();
            if (key.equals(STRINGS[64])) {
                int id = Integer.parseInt(parts[1].trim());
                target.id = id;
                target.type = CLASSES_BY_ID.get(id);
                return target;
            }

            if (key.equals(STRINGS[30])) {
                String typeName = parts[1].trim();
                Iterator<Map.Entry<Integer, Class<? extends AudioSettings>>> iterator = CLASSES_BY_ID.entrySet().iterator();
                boolean checkNext = enabled;
                while (true) {
                    if (checkNext) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        checkNext = false;
                    } else {
                        Map.Entry<Integer, Class<? extends AudioSettings>> entry = iterator.next();
                        if (entry.getValue().getName().equals(typeName)) {
                            target.id = entry.getKey();
                            target.type = entry.getValue();
                            return target;
                        }
                        checkNext = true;
                    }
                }
            }
        }

        return null;
    }

    private static Target resolveConfigTarget(PropertyMap properties) {
        boolean active = AppStatus.isActive();
        if (properties == null) {
            return null;
        }

        int id = properties.getInt(STRINGS[64], -1);
        Target target = new Target();
        target.id = id;
        Class<? extends AudioSettings> type = CLASSES_BY_ID.get(id);
        if (type == null) {
            AppLog.logger.debug(STRINGS[2] + id);
            if (!active) {
                return target;
            }
        }

        target.type = type;
        return target;
    }

    private static Target readTarget(DataInputStream stream) {
        if (stream == null) {
            return null;
        }

        int id = -1;
        try {
            id = stream.readInt();
        } catch (Exception e) {
            AppLog.logger.debug(STRINGS[78]);
        }

        return targetFor(id);
    }

    public static Target targetFor(int id) {
        Target target = new Target();
        target.id = id;
        target.type = CLASSES_BY_ID.get(id);
        return target;
    }

    private static Registration findHandler(String[] lines) {
        boolean enabled = AppStatus.isEnabled();
        if (lines == null) {
            return null;
        }

        for (int i = 0; i < lines.length; i++) {
            String[] parts = lines[i].split(STRINGS[79]);
            String key = parts[0].trim().toUpperCase();
            if (key.equals(STRINGS[14])) {
                int id = Integer.parseInt(parts[1].trim());
                if (CLASSES_BY_ID.containsKey(id)) {
                    AppLog.logger.warn(STRINGS[44] + id);
                    return null;
                }

                return HANDLERS.get(id);
            }

            if (key.equals(STRINGS[18])) {
                String name = parts[1].trim();
                Iterator<Map.Entry<Integer, Registration>> iterator = HANDLERS.entrySet().iterator();
                boolean checkNext = enabled;
                while (true) {
                    if (checkNext) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        checkNext = false;
                    } else {
                        Map.Entry<Integer, Registration> entry = iterator.next();
                        if (entry.getValue().name.equals(name)) {
                            return entry.getValue();
                        }
                        checkNext = true;
                    }
                }
            }
        }

        return null;
    }

    private static Registration findConfigHandler(PropertyMap properties) {
        if (properties == null) {
            return null;
        }

        int id = properties.getInt(STRINGS[64], -1);
        return HANDLERS.get(id);
    }

    private static AudioSettings loadFrom(Class<? extends AudioSettings> type, Object data, App app, boolean flag, String first, String second, @Nullable Path path) {
        boolean active = AppStatus.isActive();
        AudioSettings module = instantiate(type, Application.get(), app);
        if (module == null) {
            return null;
        }

        if (data == null) {
            AppLog.info(STRINGS[32]);
            return module;
        }

        Pointer pointer = app != null ? app.getPointer() : null;
        if (data instanceof String[] lines) {
            String id = module.idOf(lines);
            if (flag) {
                module.load(id, pointer);
                if (!active) {
                    return module;
                }
            }

            module.setProperty(STRINGS[47], (Object) id, false);
            if (!active) {
                return module;
            }
        }

        if (data instanceof PropertyMap properties) {
            module.load(properties, pointer);
            if (!active) {
                return module;
            }
        }

        if (data instanceof DataInputStream stream) {
            module.readFrom(stream, first, second, false, path);
            if (!active) {
                return module;
            }
        }

        if (data instanceof Wrapper wrapper) {
            module.readFrom(wrapper.stream(), first, second, false, path);
            if (!active) {
                return module;
            }
        }

        AppLog.info(STRINGS[17], data.getClass());
        return module;
    }
}
