package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class RecordDao {
    private static final String tableName;
    private static String[] columnNames;
    private static final String[] decodedStrings;

    // decodes the string table from two length-prefixed blocks
    static {
        String[] strings = new String[20];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0003';
        int pos = -1;
        int key = 77;
        boolean secondBlock = false;
        while (true) {
            pos++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 116;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 16;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 55;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0002';
            pos = -1;
            key = 119;
            secondBlock = true;
        }
        decodedStrings = strings;
        tableName = decodedStrings[18];
        columnNames = new String[]{decodedStrings[10], decodedStrings[8], decodedStrings[17],
                decodedStrings[7], decodedStrings[9], decodedStrings[0]};
    }

    public static void createTable(ConnectionManager session, String catalog) {
        DbUtil.createTable(session, catalog, decodedStrings[14], decodedStrings[6], columnNames, decodedStrings[1]);
    }

    public static boolean checkTable(ConnectionManager session, String catalog) {
        DbUtil.alterTable(session, catalog, decodedStrings[2], decodedStrings[18], columnNames, new String[]{decodedStrings[10]});
        return DbUtil.hasColumn(session, catalog, decodedStrings[2], decodedStrings[18], columnNames, decodedStrings[9]);
    }

    public static boolean insert(ConnectionManager session, String catalog, PropertyMap propertyMap) {
        return DbUtil.insert(session, catalog, decodedStrings[18], columnNames, propertyMap);
    }

    public static List<PropertyMap> loadAll(ConnectionManager session, String catalog, boolean ordered) {
        List<PropertyMap> list = null;
        boolean active = ConnectionManager.isReleaseMode();
        ResultSet resultSet = DbUtil.select(session, catalog, decodedStrings[2], decodedStrings[18], columnNames, ordered, decodedStrings[10]);
        if (resultSet != null) {
            list = new ArrayList<>();
            try {
                // when inactive, the current row is read before the cursor is advanced
                if (!active) {
                    list.add(mapRow(resultSet));
                }
                while (resultSet.next()) {
                    list.add(mapRow(resultSet));
                }
            } catch (Exception e) {
                AppLog.log.fatal(decodedStrings[3] + e.getMessage());
            }
            try {
                resultSet.close();
            } catch (Exception e2) {
                AppLog.log.fatal(decodedStrings[19] + e2.getMessage());
            }
        }
        return list;
    }


    public static boolean update(ConnectionManager session, String catalog, Entity entity) {
        boolean updated = true;
        PreparedStatement preparedStatement = (PreparedStatement) session.getStatement(catalog, StatementType.UPDATE_DE);
        if (preparedStatement == null) {
            return false;
        }
        int i = 1 + 1;
        try {
            preparedStatement.setInt(1, entity.getId());
            int i2 = i + 1;
            preparedStatement.setString(i, entity.getName());
            int i3 = i2 + 1;
            Group group = entity.getSelection(false);
            int groupId = 0;
            if (group != null) {
                groupId = (int) group.getId();
            }
            preparedStatement.setInt(i2, groupId);
            preparedStatement.setInt(i3, entity.getId());
            preparedStatement.executeUpdate();
        } catch (Exception e) {
            AppLog.log.fatal(decodedStrings[5] + e.getMessage());
            updated = false;
        }
        return updated;
    }

    public static PropertyMap mapRow(ResultSet resultSet) {

        PropertyMap propertyMap = null;
        if (resultSet != null) {
            propertyMap = null;
            try {
                propertyMap = new PropertyMap();
                int i = 0;
                propertyMap.put(decodedStrings[10], Integer.valueOf(resultSet.getInt(1 + i++)));
                propertyMap.put(decodedStrings[4], resultSet.getString(1 + i++));
                propertyMap.put(decodedStrings[13], Integer.valueOf(resultSet.getInt(1 + i++)));
            } catch (Exception e) {
                AppLog.log.debug(AppLog.stackTrace(e));
            }

        }
        return propertyMap;
    }

    public static PropertyMap findByKey(ConnectionManager session, String catalog, int key) {
        PropertyMap propertyMap = null;
        ResultSet resultSet = null;
        boolean active = ConnectionManager.isReleaseMode();
        Statement statement = session.getStatement(catalog, StatementType.SIMPLE);
        String select = decodedStrings[12];
        // the query selects every second entry of columnNames
        for (int i2 = 0; i2 < columnNames.length / 2; i2++) {
            if (i2 != 0) {
                select = select + decodedStrings[15] + columnNames[i2 * 2];
            } else {
                select = select + columnNames[i2 * 2];
                if (!active) {
                    select = select + decodedStrings[15] + columnNames[i2 * 2];
                }
            }
        }
        String query = select + decodedStrings[16] + key;
        try {
            resultSet = statement.executeQuery(query);
        } catch (Exception e) {
            AppLog.log.fatal(decodedStrings[11] + e.getMessage());
        }

        if (resultSet != null) {
            propertyMap = null;
            try {
                propertyMap = new PropertyMap();
                if (!active) {
                    propertyMap = mapRow(resultSet);
                }
                while (resultSet.next()) {
                    propertyMap = mapRow(resultSet);
                }
            } catch (Exception e22) {
                AppLog.log.debug(AppLog.stackTrace(e22));
            }

        }

        return propertyMap;
    }


    public static boolean exportTo(ConnectionManager session, String catalog, XSSFWorkbook workbook) {
        return DbUtil.exportToWorkbook(session, catalog, decodedStrings[2], decodedStrings[18], columnNames, workbook);
    }

}
