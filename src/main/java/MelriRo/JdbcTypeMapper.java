package MelriRo;

import org.apache.hive.service.rpc.thrift.TTypeId;

public class JdbcTypeMapper {
   public static int jdbcTypeOf(TTypeId id) {
      if (id.getValue() == TTypeId.STRING_TYPE.ordinal()) {
         return 12;
      } else if (id.getValue() == TTypeId.VARCHAR_TYPE.ordinal()) {
         return 12;
      } else if (id.getValue() == TTypeId.BOOLEAN_TYPE.ordinal()) {
         return 16;
      } else if (id.getValue() == TTypeId.TINYINT_TYPE.ordinal()) {
         return -6;
      } else if (id.getValue() == TTypeId.SMALLINT_TYPE.ordinal()) {
         return 5;
      } else if (id.getValue() == TTypeId.INT_TYPE.ordinal()) {
         return 4;
      } else if (id.getValue() == TTypeId.BIGINT_TYPE.ordinal()) {
         return -5;
      } else if (id.getValue() == TTypeId.FLOAT_TYPE.ordinal()) {
         return 6;
      } else if (id.getValue() == TTypeId.DOUBLE_TYPE.ordinal()) {
         return 8;
      } else if (id.getValue() == TTypeId.TIMESTAMP_TYPE.ordinal()) {
         return 93;
      } else if (id.getValue() == TTypeId.BINARY_TYPE.ordinal()) {
         return -2;
      } else if (id.getValue() == TTypeId.DECIMAL_TYPE.ordinal()) {
         return 3;
      } else if (id.getValue() == TTypeId.DATE_TYPE.ordinal()) {
         return 91;
      } else if (id.getValue() == TTypeId.CHAR_TYPE.ordinal()) {
         return 12;
      } else {
         return id.getValue() == TTypeId.NULL_TYPE.ordinal() ? 12 : 12;
      }
   }

   public static int jdbcTypeForName(String typeName) {
      String lowerName = typeName.toLowerCase();
      if (lowerName.compareTo("boolean") == 0) {
         return 16;
      } else if (lowerName.compareTo("tinyint") == 0) {
         return -6;
      } else if (lowerName.compareTo("smallint") == 0) {
         return 5;
      } else if (lowerName.compareTo("int") == 0) {
         return 4;
      } else if (lowerName.compareTo("bigint") == 0) {
         return -5;
      } else if (lowerName.compareTo("float") == 0) {
         return 6;
      } else if (lowerName.compareTo("double") == 0) {
         return 8;
      } else if (lowerName.compareTo("string") == 0) {
         return 12;
      } else if (lowerName.compareTo("timestamp") == 0) {
         return 93;
      } else if (lowerName.compareTo("binary") == 0) {
         return -2;
      } else if (lowerName.compareTo("decimal") == 0) {
         return 3;
      } else if (lowerName.compareTo("date") == 0) {
         return 91;
      } else {
         return lowerName.compareTo("char") == 0 ? 12 : 12;
      }
   }

   public static String typeNameOf(TTypeId id) {
      if (id.getValue() == TTypeId.STRING_TYPE.ordinal()) {
         return "STRING";
      } else if (id.getValue() == TTypeId.VARCHAR_TYPE.ordinal()) {
         return "VARCHAR";
      } else if (id.getValue() == TTypeId.BOOLEAN_TYPE.ordinal()) {
         return "BOOLEAN";
      } else if (id.getValue() == TTypeId.TINYINT_TYPE.ordinal()) {
         return "TINYINT";
      } else if (id.getValue() == TTypeId.SMALLINT_TYPE.ordinal()) {
         return "SMALLINT";
      } else if (id.getValue() == TTypeId.INT_TYPE.ordinal()) {
         return "INT";
      } else if (id.getValue() == TTypeId.BIGINT_TYPE.ordinal()) {
         return "BIGINT";
      } else if (id.getValue() == TTypeId.FLOAT_TYPE.ordinal()) {
         return "FLOAT";
      } else if (id.getValue() == TTypeId.DOUBLE_TYPE.ordinal()) {
         return "DOUBLE";
      } else if (id.getValue() == TTypeId.TIMESTAMP_TYPE.ordinal()) {
         return "TIMESTAMP";
      } else if (id.getValue() == TTypeId.BINARY_TYPE.ordinal()) {
         return "BINARY";
      } else if (id.getValue() == TTypeId.DECIMAL_TYPE.ordinal()) {
         return "DECIMAL";
      } else if (id.getValue() == TTypeId.DATE_TYPE.ordinal()) {
         return "DATE";
      } else if (id.getValue() == TTypeId.CHAR_TYPE.ordinal()) {
         return "CHAR";
      } else {
         return id.getValue() == TTypeId.NULL_TYPE.ordinal() ? "VARCHAR" : "VARCHAR";
      }
   }
}
