/*
 * Feeds DefautListContent Unix-style listing lines and checks which lines become records. It also
 * checks how each record's name, size, directory flag and date are read, including dates given
 * with a time of day instead of a year.
 */
package com.ibm.ecc.common.ftp.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class DefautListContentTest {

	@Test
	void linesBecomeRecordsOrNoneRecordStrings() throws Exception {
		// A time of day stands for a date in the last year: yesterday, or two days ahead a year ago;
		// a listed year stays.
		SimpleDateFormat listed = new SimpleDateFormat("MMM dd", Locale.US);
		// These dates, written as US "MMM dd", feed the two time-of-day lines.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		Calendar ahead = Calendar.getInstance();
		ahead.add(Calendar.DATE, 2);
		DefautListContent content = new DefautListContent(Arrays.asList(
				"total 2",
				"-rw-r--r--   1 user group  18905088 Mar 14  2005 two  words.tgz",
				"drwxr-xr-x   2 user group         0 " + listed.format(yesterday.getTime()) + " 10:30 sub",
				"-rw-r--r--   1 user group         0 " + listed.format(ahead.getTime()) + " 10:30 old",
				"-rw-r--r--   1 user group         0 Jan 01  2099 listed year"));
		// "total 2" has no file fields, so it is kept as a none-record string, not a record.
		assertEquals(Arrays.asList("total 2"), content.getNoneRecordsString());
		assertEquals(4, content.getRecords().size());

		ListRecordIfc file = (ListRecordIfc) content.getRecords().get(0);
		// The double space inside the name is kept.
		assertEquals("two  words.tgz", file.getFileName());
		assertEquals(18905088, file.getSize().intValue());
		assertFalse(file.isDirectory());
		Calendar date = Calendar.getInstance();
		date.setTime(file.getLastModifiedTime());
		assertEquals(2005, date.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, date.get(Calendar.MONTH));
		// A line with a year has no time, so the hour is 0.
		assertEquals(0, date.get(Calendar.HOUR_OF_DAY));

		ListRecordIfc dir = (ListRecordIfc) content.getRecords().get(1);
		assertTrue(dir.isDirectory());
		date.setTime(dir.getLastModifiedTime());
		assertEquals(yesterday.get(Calendar.YEAR), date.get(Calendar.YEAR));
		// The 10:30 time of day is kept in the date.
		assertEquals(10, date.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, date.get(Calendar.MINUTE));

		date.setTime(((ListRecordIfc) content.getRecords().get(2)).getLastModifiedTime());
		assertEquals(ahead.get(Calendar.YEAR) - 1, date.get(Calendar.YEAR));
		date.setTime(((ListRecordIfc) content.getRecords().get(3)).getLastModifiedTime());
		assertEquals(2099, date.get(Calendar.YEAR));
	}
}
