/*
 * Checks that the shared DataAccess instance runs a query and an update against the database
 * reached through the SQL Server driver's targetUrl. The test creates and fills its own MemberCard
 * table over a separate connection. It then goes through DataAccess.Current() for a select, whose
 * DataRecord rows it reads by column name, and for an update, whose return value it checks as the
 * number of rows changed.
 */
package draderel.AndroidClient.MemberRegister;

import static org.junit.Assert.assertEquals;

import com.microsoft.sqlserver.jdbc.SQLServerDriver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

import draderel.AndroidClient.Components.Communication.DataRecord;

/**
 * DataAccess on the database the SQL Server driver stand-in serves: a query and an update.
 */
public class DataAccessTest {

	@Test
	public void aQueryAndAnUpdateRunThroughTheSharedDataAccess() throws Exception {
		// The test's own connection builds the table and stays open until after the DataAccess
		// calls.
		Connection db = DriverManager.getConnection(SQLServerDriver.targetUrl(), "", "");
		Statement setup = db.createStatement();
		setup.execute("CREATE TABLE MemberCard (CardId VARCHAR(20), TrueName VARCHAR(20), Mobile VARCHAR(20))");
		setup.execute("INSERT INTO MemberCard VALUES ('100001', '赵一', '13800000001'), ('100002', '钱二', '13800000002')");

		DataAccess access = DataAccess.Current();
		// TOP 1 with ORDER BY CardId DESC picks 100002, the higher of the two cards.
		DataRecord last = access.Query("SELECT TOP 1 CardId, TrueName, Mobile FROM MemberCard ORDER BY CardId DESC");
		assertEquals(1, last.getRows().size());
		assertEquals("100002", last.getRow(0).get("CardId"));
		assertEquals("钱二", last.getRow(0).get("TrueName"));
		assertEquals("13800000002", last.getRow(0).get("Mobile"));

		// The update matches exactly one row. It renames that row, so a later count still finds 2.
		assertEquals(1, access.Execute("UPDATE MemberCard SET CardId = '100003' WHERE CardId = '100002'"));
		assertEquals(2, access.Query("SELECT CardId FROM MemberCard").getRows().size());
		db.close();
	}
}
