package draderel.AndroidClient.MemberRegister;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * Keeps one connection and one statement, which Query and Execute share.
 */
public class DataAccess {
    // declare statement, connection and resultset which will be needed for data access to sql server
    private Statement sqlStatement;
    private Connection sqlConnection = null;
    ResultSet rs = null;
    private ResultSet rsTableName;
    private static DataAccess current;
    /**
     * Static list that every constructor call appends the database's table names to.
     */
    private static List<String> nameList = new ArrayList<String>();
    private static final String url = "jdbc:sqlserver://db.example;DatabaseName=";
    /**
     * constructor: constructor is used to initialize the connection to the sql server and create the
     * statement. the names of the database's tables are collected into the name list.
     */
    public DataAccess(){
        // connection the sql server
        try{
            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
            sqlConnection = DriverManager.getConnection(url, "", "");
            DatabaseMetaData meta = sqlConnection.getMetaData();
            String[] types = {"TABLE"};

            // the name of the table
            rsTableName = meta.getTables(null, null, null, types);
            while(rsTableName.next()){
                nameList.add(rsTableName.getString("TABLE_NAME"));
            }
            rsTableName.close();
            sqlStatement = sqlConnection.createStatement();
        }
        catch(Exception e){
            // Any failure here is only printed and the object is still created. The statement then
            // stays null, and Query or Execute will throw.
            e.printStackTrace();
        }
    }
    /**
     * the method is used to get the shared data access object, creating it on first use.
     * @return DataAccess
     * @throws ClassNotFoundException
     */
    public static DataAccess Current() throws ClassNotFoundException{
        // Created on the first call and reused by every later call, unless the last attempt failed to connect.
        if(current == null || current.sqlStatement == null){
            current = new DataAccess();
        }
        return current;
    }
    /**
     * the method is executed to query some information
     * @param queryStr
     * @return DataRecord
     * @throws Exception
     */
    public DataRecord Query(String queryStr)throws Exception{

        // The statement is shared, so by JDBC rules this closes any result set still open from an
        // earlier query.
        rs = sqlStatement.executeQuery(queryStr);
        DataRecord data = new DataRecord();
        int columns = rs.getMetaData().getColumnCount();
        for(int i = 1; i <= columns; i++){
            data.AddColumns(rs.getMetaData().getColumnLabel(i));
        }
        while(rs.next()){
            List<String> rows = new ArrayList<String>();
            // Columns are read by position, every column of the result.
            for(int i = 1; i <= columns; i++){
                rows.add(rs.getString(i));

            }
            data.AddRow(rows);
        }

        return data;
    }
    /**
     * this method is used to execute an update and return the count of rows changed.
     * @param executeStr
     * @return Int
     * @throws SQLException
     */
    public int Execute(String executeStr) throws SQLException{

        // Returns the number of rows changed. It also closes any open result set from Query, since
        // both use the same statement.
        return sqlStatement.executeUpdate(executeStr);

    }
}
