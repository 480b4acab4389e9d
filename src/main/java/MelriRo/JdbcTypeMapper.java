/*
 * Translates Hive Thrift type ids and case-insensitive type names into java.sql.Types codes, and
 * type ids into uppercase type names. The three static methods are independent lookups with no
 * shared state, and any id or name they do not list maps to VARCHAR.
 */
package MelriRo;

import org.apache.hive.service.rpc.thrift.TTypeId;

import java.sql.Types;

public class JdbcTypeMapper {
   /**
    * Each test compares the id's getValue() with an enum constant's ordinal. STRING, VARCHAR and
    * CHAR all map to VARCHAR, so character types are not told apart.
    */
   public static int jdbcTypeOf(TTypeId id) {
      if (id.getValue() == TTypeId.STRING_TYPE.ordinal()) {
         return Types.VARCHAR;
      } else if (id.getValue() == TTypeId.VARCHAR_TYPE.ordinal()) {
         return Types.VARCHAR;
      } else if (id.getValue() == TTypeId.BOOLEAN_TYPE.ordinal()) {
         return Types.BOOLEAN;
      } else if (id.getValue() == TTypeId.TINYINT_TYPE.ordinal()) {
         return Types.TINYINT;
      } else if (id.getValue() == TTypeId.SMALLINT_TYPE.ordinal()) {
         return Types.SMALLINT;
      } else if (id.getValue() == TTypeId.INT_TYPE.ordinal()) {
         return Types.INTEGER;
      } else if (id.getValue() == TTypeId.BIGINT_TYPE.ordinal()) {
         return Types.BIGINT;
      } else if (id.getValue() == TTypeId.FLOAT_TYPE.ordinal()) {
         return Types.FLOAT;
      } else if (id.getValue() == TTypeId.DOUBLE_TYPE.ordinal()) {
         return Types.DOUBLE;
      } else if (id.getValue() == TTypeId.TIMESTAMP_TYPE.ordinal()) {
         return Types.TIMESTAMP;
      } else if (id.getValue() == TTypeId.BINARY_TYPE.ordinal()) {
         return Types.BINARY;
      } else if (id.getValue() == TTypeId.DECIMAL_TYPE.ordinal()) {
         return Types.DECIMAL;
      } else if (id.getValue() == TTypeId.DATE_TYPE.ordinal()) {
         return Types.DATE;
      } else if (id.getValue() == TTypeId.CHAR_TYPE.ordinal()) {
         return Types.VARCHAR;
      } else {
         // NULL and every unlisted id fall back to VARCHAR.
         return id.getValue() == TTypeId.NULL_TYPE.ordinal() ? Types.VARCHAR : Types.VARCHAR;
      }
   }

   public static int jdbcTypeForName(String typeName) {
      // Lowercasing makes "BIGINT" and "BigInt" match, and a null name throws
      // NullPointerException. compareTo returning 0 is an exact match.
      String lowerName = typeName.toLowerCase();
      if (lowerName.compareTo("boolean") == 0) {
         return Types.BOOLEAN;
      } else if (lowerName.compareTo("tinyint") == 0) {
         return Types.TINYINT;
      } else if (lowerName.compareTo("smallint") == 0) {
         return Types.SMALLINT;
      } else if (lowerName.compareTo("int") == 0) {
         return Types.INTEGER;
      } else if (lowerName.compareTo("bigint") == 0) {
         return Types.BIGINT;
      } else if (lowerName.compareTo("float") == 0) {
         return Types.FLOAT;
      } else if (lowerName.compareTo("double") == 0) {
         return Types.DOUBLE;
      } else if (lowerName.compareTo("string") == 0) {
         return Types.VARCHAR;
      } else if (lowerName.compareTo("timestamp") == 0) {
         return Types.TIMESTAMP;
      } else if (lowerName.compareTo("binary") == 0) {
         return Types.BINARY;
      } else if (lowerName.compareTo("decimal") == 0) {
         return Types.DECIMAL;
      } else if (lowerName.compareTo("date") == 0) {
         return Types.DATE;
      } else {
         // char, varchar and any unknown name, such as "map", give VARCHAR.
         return lowerName.compareTo("char") == 0 ? Types.VARCHAR : Types.VARCHAR;
      }
   }

   /**
    * Unlike jdbcTypeOf, this keeps CHAR under its own name, even though its JDBC code is VARCHAR.
    */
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
         // NULL and unlisted ids are reported as VARCHAR, matching the JDBC code fallback.
         return id.getValue() == TTypeId.NULL_TYPE.ordinal() ? "VARCHAR" : "VARCHAR";
      }
   }
}
