/*
 * Turns an HTML receipt page into plain text lines for a printer, aligned with tab characters.
 * analyzeHtml parses the page with Jsoup, takes the rows of the collapse-styled table inside the
 * second table, and walks them once. Rows holding a nested table are split into words and
 * regrouped into item lines through analzeHtml and Typeset, while other rows are copied as text,
 * with the third row centred by ToCenter. StrLength estimates printed width and drives the
 * wrapping and padding. The class keeps no state, and each call builds a fresh buffer.
 */
package draderel.AndroidClient.Components;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlAnalyzer {

	/**
	 * printIndex 12 is the only value that changes which rows are used. The page needs at least
	 * two tables and a styled table inside the second, because get(1) and get(0) throw otherwise.
	 */
	public static StringBuffer analyzeHtml(String result, int printIndex) {
		StringBuffer sff = new StringBuffer();
		StringBuffer goods = null;
		// Column count for item rows, 4 by default; once a matching row sets it to 3 it is never
		// set back, so later rows in the same call keep 3 columns.
		int num = 4;
		// Row count of the most recent nested table; also used further down to skip rows after a
		// header line.
		int index = 0;

		Document doc = Jsoup.parse(result);
		Elements eles = doc.getElementsByTag("table");
		Element es = eles.get(1);
		Element esa = es.getElementsByAttributeValue("style",
				"border-collapse:collapse;").get(0);
		Elements tableEt = esa.getElementsByTag("tr");
		Elements htmlIndexObj = new Elements();
		// With printIndex 12, rows that contain a nested table are dropped. Any other value takes
		// the else branch on the first pass and reuses the whole row list.
		for (int i = 0; i < tableEt.size(); i++) {
			Element item = tableEt.get(i);
			if (printIndex == 12) {
				if (item.getElementsByTag("table").size() > 0) {
					continue;
				}
				htmlIndexObj.add(item);
			} else {
				htmlIndexObj = tableEt;
				break;
			}
		}
		// Set once a 合 计： pair has been merged and never cleared, so it changes item grouping for
		// every later row in this call.
		boolean isHave = false;
		for (int i = 0; i < htmlIndexObj.toArray().length; i++) {

			Element datail = htmlIndexObj.get(i);
			if (datail.text().length() > 0) {
				// Rows with text inside a nested table take the item path; every other non-empty
				// row is printed as plain text in the else branch.
				if (datail.getElementsByTag("table").text().length() > 0) {
					Element tables = datail.getElementsByTag("table").get(0);
					index = tables.getElementsByTag("tr").toArray().length;// 计算循环次数
					// && binds tighter than ||, so three columns are chosen for 礼品名称 alone, or for
					// 消费项目 together with 次数, 退还金额 or 扣除.
					if (datail.text().contains("礼品名称")
							|| datail.text().contains("次数")
							&& datail.text().contains("消费项目")
							|| datail.text().contains("退还金额")
							&& datail.text().contains("消费项目")
							|| datail.text().contains("扣除")
							&& datail.text().contains("消费项目")) {
						num = 3;// 计算列数
					}
					// 第三项为折后金额时也按3列处理
					String[] s = datail.text().split(" ");
					// Jsoup text() joins cell texts with single spaces, so s holds one entry per
					// word. Rows of three or four words become one item line; longer rows are a
					// header followed by items.
					if (s.length > 2) {
						if ("折后金额".equals(s[2]))
							num = 3;
					}
					if (s.length > 2) {
						goods = new StringBuffer();
						// The words are joined with commas and split again, so analzeHtml gets the
						// name followed by two or three amount columns.
						if (s.length == 3) {
							goods.append(s[0]);
							goods.append(",");
							goods.append(s[1] + ",");
							goods.append(s[2]);
							sff.append(analzeHtml(goods.toString().split(",")));
						} else if (s.length == 4) {
							goods.append(s[0]);
							goods.append(",");
							goods.append(s[1] + ",");
							goods.append(s[2] + ",");
							goods.append(s[3]);
							sff.append(analzeHtml(goods.toString().split(",")));
						} else {
							// The first num words form the column header and the rest are cut into
							// items of num words; a header word seen again after index 3 ends the
							// row.
							for (int y = 0; y < s.length; y++) {

								if (y > 3 && (s[y].contains("消费项目")
										|| s[y].contains("礼品名称"))) {
									break;
								}
								// Header: the first word gets six tabs, later columns are padded
								// by Typeset, and a newline follows column num-1. With num 4,
								// words 0 to 3 make the header line.
								if (y < num) {
									if (y == 0) {
										sff.append(s[0]);
										sff.append(BlankAmount(6));
									} else {
										if (num == 3) {
											sff.append(Typeset(s[y], 2));// 自动加制表符
										} else if (num == 4) {
											sff.append(Typeset(s[y], 1));
										}
										if (y == num - 1) {
											sff.append("\n");
										}
									}
								} else {
									// 显示最后一项
									if (y == s.length - 1) {
										// The last word always flushes what has been collected,
										// even when the item has fewer than num words.
										goods.append(s[y]);
										sff.append(analzeHtml(goods.toString()
												.split(",")));
										goods = new StringBuffer();
									} else {
										// The merged total covers two indexes, so afterwards an
										// item ends where y%num is 0. Example with num 4: the
										// total at 8 and 9, then 10 and 11, flush together with
										// word 12.
										if (isHave) {// 是否计算项目包含显示 合计
											if (y % num == 0) {
												goods.append(s[y]);
												sff.append(analzeHtml(goods
														.toString().split(",")));
												goods = new StringBuffer();
												continue;
											}
										} else {
											// Before any total, an item ends where (y+1)%num is 0;
											// with num 4, words 4 to 7 form one item.
											if ((y + 1) % num == 0) {
												goods.append(s[y]);
												sff.append(analzeHtml(goods
														.toString().split(",")));
												goods = new StringBuffer();
												continue;
											}
										}
										// Merges 合 and 计： into a single column and moves y past
										// the second word.
										if (s[y].equals("合")
												&& s[y + 1].equals("计：")) {
											isHave = true;
											goods.append("合 计:" + ",");
											y++;
										} else {
											goods.append(s[y] + ",");
										}

									}
								}

							}
						}

					}

				} else {
					// The third kept row is centred; other plain rows are copied as they are.
					if (i == 2) {
						sff.append(ToCenter(datail.text()));
					} else {
						// A header row without 撤销 is not printed itself.
						if ((datail.text().contains("消费项目") || datail.text()
								.contains("礼品名称"))
								&& !datail.text().contains("撤销")) {
							// Skips the index-2 rows after a header (none when index is below 2),
							// where index is the row count of the last nested table seen.
							i = i + Math.max(index - 2, 0);
							continue;
						}
						// A member-info banner of 40 or more characters is cut to its characters
						// 10 through 37.
						if (datail.text().contains("-------- 会员信息")
								&& datail.text().length() >= 40) {
							sff.append(datail.text().substring(10, 38));
						} else {
							sff.append(datail.text());
						}
					}
					sff.append("\n");
				}
			}
		}

		return sff;
	}

	/**
	 * Lays out one item. The name in str[0] is wrapped into pieces of printed width at most 12,
	 * and the first piece is padded with tabs and followed by the amount columns. Each further
	 * piece goes on a line of its own. str[0] must be non-empty, since strArray.get(0) is read
	 * unconditionally.
	 */
	private static String analzeHtml(String[] str) {
		StringBuffer sb = new StringBuffer();
		List<String> strArray = new ArrayList<String>();
		int head = 0;
		int tail = 0;
		int temp = 0;
		int length = str[0].length();
		while (tail < length) {
			temp += StrLength(str[0].charAt(tail));// 每次加一个字符串长度

			// Adding this character would pass width 12, so the piece ends before it and the
			// character starts the next piece. With 14 ASCII characters the cut comes at tail 12,
			// leaving a 2-character rest.
			if (temp > 12) {
				String temppp = str[0].substring(head, tail);
				int size = StrLength(temppp);
				// Width 11 arises when a width-2 character did not fit; the space brings the piece
				// to 12.
				if (size == 11) {
					strArray.add(temppp + " ");
				} else
					strArray.add(temppp);
				head = tail;
				temp = StrLength(str[0].charAt(tail));
			}

			tail += 1;
		}
		if (head != tail)
			strArray.add(str[0].substring(head, tail));
		sb.append(strArray.get(0).toString());
		int charLength = StrLength(strArray.get(0).toString());

		// The first piece is at most 12 wide plus padding, so it is followed by at least 2 tabs.
		for (int i = 0; i < (14 - charLength); i++) {
			sb.append("\t");// 制表符 \t 半个中文字符
		}

		// 如果长度为3 显示： 该项金额
		// 如果长度为4 : 该项金额+数量+小计金额
		if (str.length == 3) {
			// Three entries: one amount padded with mode 3, then the last.
			sb.append(Typeset(str[1], 3));
			sb.append(str[2]);
		} else if (str.length > 3) {
			// Four or more entries: two padded columns and then str[3]; entries past index 3 are
			// ignored, and with fewer than three only the name is printed.
			sb.append(Typeset(str[1], 2));
			sb.append(Typeset(str[2], 2));
			sb.append(str[3]);
		}
		sb.append("\n");
		Iterator<String> itera = strArray.iterator();
		// The first piece was already printed on the amount line.
		itera.next();
		while (itera.hasNext()) {
			sb.append(itera.next().toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Returns str followed by at least one tab, padded by character count rather than printed
	 * width. Mode 2 adds 6 minus length for lengths under 7, so "12.5" ends with 3 tabs. Mode 3
	 * adds 9 minus length for lengths under 8. Any other mode adds only the single tab.
	 */
	private static String Typeset(String str, int chanle) {
		String str1 = str + "\t";
		// Mode 1 gives two-character strings a second tab.
		if (chanle == 1) {
			if (str.length() == 2) {
				str1 += "\t";
			} else
				str1 = str + "\t";
		} else if (chanle == 2) {
			if (str.length() < 7) {
				for (int i = 0; i < 6 - str.length(); i++) {
					str1 += "\t";
				}
			}
		} else if (chanle == 3) {
			if (str.length() < 8) {
				for (int i = 0; i < 9 - str.length(); i++) {
					str1 += "\t";
				}
			}
		} else if (chanle == 4) {
			// Lengths 0 to 2 get 4 minus length extra tabs, lengths 3 and 4 get 6 minus length,
			// and longer strings get none.
			if (str.length() < 3) {
				for (int i = 0; i < 4 - str.length(); i++) {
					str1 += "\t";
				}
			} else if (str.length() < 5) {
				for (int i = 0; i < 6 - str.length(); i++) {
					str1 += "\t";
				}
			}
		}
		return str1;
	}

	// 加指定个数的制表符
	private static String BlankAmount(int count) {
		// A count of zero or less gives an empty string.
		StringBuffer tabs = new StringBuffer();
		for (int i = 0; i < count; i++) {
			tabs.append("\t");
		}
		return tabs.toString();

	}

	/**
	 * 计算显示宽度：数字、英文字母及非文字字符算1，其余文字和全角括号算2
	 * 
	 * @return
	 */
	private static int StrLength(String temp) {
		int valueLength = 0;

		if (temp != null && temp.length() > 0) {
			// Example: "A中" is width 3, counting 1 for A and 2 for 中; spaces and punctuation count
			// 1, and null or empty input gives 0.
			for (int i = temp.length() - 1; i >= 0; i--) {
				char charAt = temp.charAt(i);
				if ((charAt >= '0' && charAt <= '9')
						|| (charAt >= 'a' && charAt <= 'z')
						|| (charAt >= 'A' && charAt <= 'Z')) {
					valueLength += 1;
				} else if (Character.isLetter(charAt) || charAt == '（'
						|| charAt == '）') {
					valueLength += 2;
				} else {
					valueLength += 1;
				}
			}
		}
		return valueLength;
	}

	/**
	 * Single-character form used by the wrapping loop in analzeHtml.
	 */
	private static int StrLength(char str) {
		String temp = String.valueOf(str);
		return StrLength(temp);
	}

	/**
	 * Adds 16 minus half the width, rounded up, in tabs. Widths 9 and 10 both get 11 tabs, and
	 * widths of 31 or more get none.
	 */
	private static String ToCenter(String str) {

		StringBuffer strBuf = new StringBuffer();

		int length = 0;
		if (StrLength(str) % 2 != 0) {
			length = 16 - (StrLength(str) + 1) / 2;
		} else {
			length = 16 - StrLength(str) / 2;
		}
		for (int i = 0; i < length; i++) {
			strBuf.append("\t");// 制表符
		}
		strBuf.append(str);
		return strBuf.toString();
	}

}
