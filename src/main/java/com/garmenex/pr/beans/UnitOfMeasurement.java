/*
 * Holds one unit-of-measurement row and moves it between a JDBC result set, SQL statement text and
 * CQEngine queries. parseResultSet copies the current row's columns into the fields, and the three
 * query builders turn those same fields into SQL text, so fields must be set before a query is
 * built. The static attributes read name, category, symbol and is_si from an instance, which lets
 * CQEngine index and filter collections of units on those values. getUpdateQuery targets the row
 * whose id is in the id field, while getInsertQuery leaves id to the database.
 */
package com.garmenex.pr.beans;

import com.googlecode.cqengine.attribute.Attribute;
import com.googlecode.cqengine.attribute.SimpleAttribute;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UnitOfMeasurement implements Serializable {

    private static final long serialVersionUID = 1L;
    private int id;
    private String symbol;
    private String name;
    private String dimension;
    private String is_si;
    private String category;
    private String base_unit;
    /**
     * A to D are kept as text here, while createTableQuery declares those columns REAL.
     */
    private String A;
    private String B;
    private String C;
    private String D;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getIs_si() {
        return is_si;
    }

    public void setIs_si(String is_si) {
        this.is_si = is_si;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBase_unit() {
        return base_unit;
    }

    public void setBase_unit(String base_unit) {
        this.base_unit = base_unit;
    }

    public String getA() {
        return A;
    }

    public void setA(String a) {
        A = a;
    }

    public String getB() {
        return B;
    }

    public void setB(String b) {
        B = b;
    }

    public String getC() {
        return C;
    }

    public void setC(String c) {
        C = c;
    }

    public String getD() {
        return D;
    }

    public void setD(String d) {
        D = d;
    }

    /**
     * The attribute name given to SimpleAttribute is the label CQEngine uses for this attribute;
     * getValue is called per object when an index is built or a query is evaluated.
     */
    public static final Attribute<UnitOfMeasurement, String> NAME = new SimpleAttribute<UnitOfMeasurement, String>("name") {
        @Override
        public String getValue(UnitOfMeasurement uom) {
            return uom.getName();
        }
    };

    public static final Attribute<UnitOfMeasurement, String> CATEGORY = new SimpleAttribute<UnitOfMeasurement, String>("category") {
        @Override
        public String getValue(UnitOfMeasurement uom) {
            return uom.getCategory();
        }
    };

    public static final Attribute<UnitOfMeasurement, String> SYMBOL = new SimpleAttribute<UnitOfMeasurement, String>("symbol") {
        @Override
        public String getValue(UnitOfMeasurement uom) {
            return uom.getSymbol();
        }
    };
    
    /**
     * The parameter named channel is the unit being read; this attribute exposes the raw is_si
     * text.
     */
    public static final Attribute<UnitOfMeasurement, String> ISSI = new SimpleAttribute<UnitOfMeasurement, String>("is_si") {
        @Override
        public String getValue(UnitOfMeasurement channel) {
            return channel.getIs_si();
        }
    };
    
    /**
     * Reads the row the cursor is already on, so the caller must have advanced it with next()
     * first. Under JDBC rules a SQL NULL id comes back as 0 from getInt, and NULL text columns
     * come back as null strings; a missing column label throws SQLException.
     */
    public void parseResultSet(ResultSet rs) throws SQLException {

        setId(rs.getInt("id"));
        setSymbol(rs.getString("symbol"));
        setName(rs.getString("name"));
        setDimension(rs.getString("dimension"));
        setIs_si(rs.getString("is_si"));
        setCategory(rs.getString("category"));
        setBase_unit(rs.getString("base_unit"));
        setA(rs.getString("A"));
        setB(rs.getString("B"));
        setC(rs.getString("C"));
        setD(rs.getString("D"));
    }
    
    public String createTableQuery() {

        // IF NOT EXISTS makes repeated calls harmless once the table exists. Five text columns are
        // NOT NULL, which the insert and update must respect.
        String sqlCreate = "CREATE TABLE IF NOT EXISTS unit_of_measurement ("
                + "id\tINTEGER NOT NULL, "
                + "symbol TEXT NOT NULL, "
                + "name TEXT, "
                + "dimension TEXT NOT NULL, "
                + "is_si TEXT NOT NULL, "
                + "category TEXT NOT NULL, "
                + "base_unit TEXT NOT NULL, "
                + "A\tREAL, "
                + "B\tREAL, "
                + "C\tREAL, "
                + "D\tREAL, "
                + "PRIMARY KEY(id)"
                + ")";

        return sqlCreate;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // Quotes the escaped value, or gives SQL NULL when the value is null
    private static String quote(String value) {
        return value == null ? "NULL" : "'" + escape(value) + "'";
    }
    
    /**
     * The insert leaves id out, so the stored id comes from the database, not from getId(). Values
     * must keep the order of the column list, and A to D are written as quoted text, or NULL when unset.
     */
    public String getInsertQuery() {

        // Symbol, dimension, is_si, category and base_unit are always wrapped in quotes; if one of
        // them is null, escape returns null and StringBuilder appends the text null, giving 'null'
        // rather than SQL NULL.
        StringBuilder builder = new StringBuilder(
                "INSERT INTO unit_of_measurement(symbol, name, dimension, is_si, category, base_unit, A, B, C, D) VALUES ('");
        // Example: symbol "ft", name null, dimension "L", is_si "N", category "length", base_unit
        // "m", A "0.3048", B to D null gives VALUES
        // ('ft',NULL,'L','N','length','m','0.3048',NULL,NULL,NULL).
        builder.append(escape(getSymbol())).append("',");
        builder.append(quote(getName())).append(",'");
        builder.append(escape(getDimension())).append("','");
        builder.append(escape(getIs_si())).append("','");
        builder.append(escape(getCategory())).append("','");
        builder.append(escape(getBase_unit())).append("',");
        builder.append(quote(getA())).append(",");
        builder.append(quote(getB())).append(",");
        builder.append(quote(getC())).append(",");
        builder.append(quote(getD())).append(")");

        return (builder.toString());
    }
    
    /**
     * Writes every column except id, with the same quoting rules as the insert, so a single quote
     * such as O'Brien becomes 'O''Brien'.
     */
    public String getUpdateQuery() {

        StringBuilder builder = new StringBuilder("UPDATE unit_of_measurement SET ");
        builder.append("symbol='").append(escape(getSymbol())).append("', ");
        builder.append("name=").append(quote(getName())).append(", ");
        builder.append("dimension='").append(escape(getDimension())).append("', ");
        builder.append("is_si='").append(escape(getIs_si())).append("', ");
        builder.append("category='").append(escape(getCategory())).append("', ");
        builder.append("base_unit='").append(escape(getBase_unit())).append("', ");
        builder.append("A=").append(quote(getA())).append(", ");
        builder.append("B=").append(quote(getB())).append(", ");
        builder.append("C=").append(quote(getC())).append(", ");
        builder.append("D=").append(quote(getD())).append(" ");
        // id must hold the stored row's id, as parseResultSet sets it; the id field starts at 0
        // when nothing has set it.
        builder.append("WHERE id=").append(getId());

        return (builder.toString());
    }

}
