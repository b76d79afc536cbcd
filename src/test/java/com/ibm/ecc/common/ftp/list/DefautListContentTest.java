package com.ibm.ecc.common.ftp.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

class DefautListContentTest {

	@Test
	void linesBecomeRecordsOrNoneRecordStrings() throws Exception {
		DefautListContent content = new DefautListContent(Arrays.asList(
				"total 2",
				"-rw-r--r--   1 user group  18905088 Mar 14  2005 two  words.tgz",
				"drwxr-xr-x   2 user group         0 Dec 17 10:30 sub"));
		assertEquals(Arrays.asList("total 2"), content.getNoneRecordsString());
		assertEquals(2, content.getRecords().size());

		ListRecordIfc file = (ListRecordIfc) content.getRecords().get(0);
		assertEquals("two  words.tgz", file.getFileName());
		assertEquals(18905088, file.getSize().intValue());
		assertFalse(file.isDirectory());
		Calendar date = Calendar.getInstance();
		date.setTime(file.getLastModifiedTime());
		assertEquals(2005, date.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, date.get(Calendar.MONTH));
		assertEquals(0, date.get(Calendar.HOUR_OF_DAY));

		ListRecordIfc dir = (ListRecordIfc) content.getRecords().get(1);
		assertTrue(dir.isDirectory());
		date.setTime(dir.getLastModifiedTime());
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), date.get(Calendar.YEAR));
		assertEquals(10, date.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, date.get(Calendar.MINUTE));
	}
}
