/*
 * Character-by-character state machine that turns tag markup into a tree of ListEntry nodes rooted
 * at tree.root. Each opening tag becomes a ListEntry labelled with the tag name and holding its
 * AttributeList, attached under the node on top of nodeStack; closing tags pop that stack, and
 * non-blank text adds an empty DefaultPanel marker under the current parent. A tag named rootName
 * starts a fresh TreeRoot. A parse call made while another runs sets pendingStop, which the
 * running parse checks after each finished tag so it can return and free the lock.
 */
package unnamed;

import java.util.Stack;

public final class MarkupParser {

	/**
	 * Result of the latest parse; replaced whenever a rootName tag opens and kept after parse
	 * returns, even though the stack is cleared.
	 */
	TreeRoot tree;
	/**
	 * Open elements, innermost on top; new nodes attach to the top entry.
	 */
	private Stack nodeStack = new Stack();

	/**
	 * Monitor that lets only one parse run at a time.
	 */
	private int[] lock = new int[0];
	/**
	 * Set by a caller that finds a parse running; checked after each finished tag to end that
	 * parse early.
	 */
	private volatile boolean pendingStop = false;
	private volatile boolean parsing = false;
	private TreeNode currentNode;
	/**
	 * Tag name, compared case-insensitively, that starts a new tree.
	 */
	String rootName = "object";

	/**
	 * Removes the innermost open element without the size guard used for ordinary closing tags, so
	 * it can drop the root itself.
	 */
	private void popNode() {
		synchronized (nodeStack) {
			if (nodeStack.size() > 0) {
				nodeStack.pop();
			}
		}
		currentNode = null;
	}

	/**
	 * States: 0 text, 1 just after '<', 2 tag name, 3 between attributes, 4 attribute name, 5
	 * unquoted value, 6 quoted value, 7 tag complete, 8 inside <?, 9 after '<!', 10 inside a
	 * comment. Decrementing totalLength makes the loop read the same character again in the new
	 * state; state 7 is always entered this way on '>', so it runs once on that '>' and returns to
	 * state 0.
	 */
	public final void parse(String markupText) {
		String currentTagName = null;
		AttributeList attributes = new AttributeList();
		// Index of the attribute record that the next value goes into; -1 before the first.
		short attributeIndex = -1;

		int totalLength = 0;
		int stateIndex = 0;

		char[] characters = markupText.toCharArray();
		StringBuffer accumulatedText = new StringBuffer();

		String attributeName = null;
		String attributeValue = null;
		// Nonzero once an unquoted value has a non-blank character, so leading blanks are skipped
		// and a later blank ends it.
		int valueStarted = 0;

		// 1 = opening tag, 2 = closing tag, 3 = self-closing tag
		int tagFlags = 1;
		// True only at the first character after '<!', the one place where '--' opens a comment.
		boolean atDeclarationStart = true;
		char currentQuoteChar = '\"';

		// Set before taking the lock so the running parse sees the request; this call then blocks
		// on lock until that parse returns.
		if (parsing) {
			pendingStop = true;
		}

		synchronized (lock) {
			try {
				parsing = true;
				// A stop asked for after the previous parse had finished is not meant for this one.
				pendingStop = false;

				for (totalLength = 0; totalLength < characters.length; totalLength++) {
					switch (stateIndex) {
					case 0:

						switch (characters[totalLength]) {
						default:
							accumulatedText.append(characters[totalLength]);
							break;
						case '<':
							stateIndex = 1;
							// Text is flushed only when the next '<' arrives, so text after the
							// last tag is dropped. Unescaped text is used only to test for
							// blankness; the panel does not hold it.
							if (accumulatedText.length() > 0) {
								String unescapedText = HtmlUnescaper
										.unescapeHtml(accumulatedText.toString());

								if (unescapedText.trim().length() != 0
										&& !nodeStack.empty()) {
									TreeNode parentNode = (TreeNode) nodeStack
											.peek();
									currentNode = parentNode;

									if (parentNode != null) {
										// text content is represented by an empty panel of type 218
										DefaultPanel textPanel = new DefaultPanel();
										textPanel.setType(218);
										parentNode.addChild(textPanel);
									}
								}

								accumulatedText = new StringBuffer();

							}
							break;

						}
						break;
					case 1:
						// A name-start character moves to state 2 and is read there again as the
						// tag name's first letter; in '<item' the 'i' is seen here and again in
						// state 2.
						if (characters[totalLength] >= 'a'
								&& characters[totalLength] <= 'z'
								|| characters[totalLength] >= 'A'
								&& characters[totalLength] <= 'Z'
								|| characters[totalLength] == ':'
								|| characters[totalLength] == '_'
								|| characters[totalLength] >= '\300'
								&& characters[totalLength] <= '\326'
								|| characters[totalLength] >= '\330'
								&& characters[totalLength] <= '\366'
								|| characters[totalLength] >= '\370'
								&& characters[totalLength] <= '\377'
								|| characters[totalLength] >= '\u0370'
								&& characters[totalLength] <= '\u037D'
								|| characters[totalLength] >= '\u037F'
								&& characters[totalLength] <= '\u1FFF'
								|| characters[totalLength] >= '\u200C'
								&& characters[totalLength] <= '\u200D'
								|| characters[totalLength] >= '\u2070'
								&& characters[totalLength] <= '\u218F'
								|| characters[totalLength] >= '\u2C00'
								&& characters[totalLength] <= '\u2FEF'
								|| characters[totalLength] >= '\u3001'
								&& characters[totalLength] <= '\uD7FF'
								|| characters[totalLength] >= '\uF900'
								&& characters[totalLength] <= '\uFDCF'
								|| characters[totalLength] >= '\uFDF0'
								&& characters[totalLength] <= '\uFFFD') {
							stateIndex = 2;

							totalLength--;
						} else if (characters[totalLength] == '/') {
							// end tag '/'
							tagFlags = 2;
						} else if (characters[totalLength] == '?') {
							stateIndex = 8; // processing instruction
						} else if (characters[totalLength] == '!') {
							// '<!' begins a declaration or comment, handled in states 9 and 10.
							stateIndex = 9;
						} else if (characters[totalLength] == '>') {
							// '<>' completes a tag with a null name.
							stateIndex = 7;
							totalLength--;
						}
						break;

					case 2:
						// Whitespace ends the name and moves to attributes; '>' ends both the name
						// and the tag.
						if (characters[totalLength] == ' '
								|| characters[totalLength] == '\t'
								|| characters[totalLength] == '\r'
								|| characters[totalLength] == '\n') {
							stateIndex = 3;
							currentTagName = accumulatedText.toString();
							accumulatedText = new StringBuffer();
						} else if (characters[totalLength] == '>') {
							stateIndex = 7;
							currentTagName = accumulatedText.toString();
							accumulatedText = new StringBuffer();

							totalLength--;
						} else {
							// '/>'
							if (characters[totalLength] == '/'
									&& characters.length > totalLength + 1
									&& characters[totalLength + 1] == '>') {
								// Flag 3 means open and close, so state 7 pushes then pops the
								// node; the '/' stays out of the name and the following '>' ends
								// the tag.
								tagFlags = 3;

							} else {
								accumulatedText.append(characters[totalLength]);
							}
						}
						break;

					case 3:
						if (characters[totalLength] >= 'a'
								&& characters[totalLength] <= 'z'
								|| characters[totalLength] >= 'A'
								&& characters[totalLength] <= 'Z'
								|| characters[totalLength] == ':'
								|| characters[totalLength] == '_'
								|| characters[totalLength] >= '\300'
								&& characters[totalLength] <= '\326'
								|| characters[totalLength] >= '\330'
								&& characters[totalLength] <= '\366'
								|| characters[totalLength] >= '\370'
								&& characters[totalLength] <= '\377'
								|| characters[totalLength] >= '\u0370'
								&& characters[totalLength] <= '\u037D'
								|| characters[totalLength] >= '\u037F'
								&& characters[totalLength] <= '\u1FFF'
								|| characters[totalLength] >= '\u200C'
								&& characters[totalLength] <= '\u200D'
								|| characters[totalLength] >= '\u2070'
								&& characters[totalLength] <= '\u218F'
								|| characters[totalLength] >= '\u2C00'
								&& characters[totalLength] <= '\u2FEF'
								|| characters[totalLength] >= '\u3001'
								&& characters[totalLength] <= '\uD7FF'
								|| characters[totalLength] >= '\uF900'
								&& characters[totalLength] <= '\uFDCF'
								|| characters[totalLength] >= '\uFDF0'
								&& characters[totalLength] <= '\uFFFD') {
							// A name-start character begins an attribute name, read again as its
							// first letter in state 4.
							stateIndex = 4;
							totalLength--;
						} else if (characters[totalLength] == '/'
								&& characters.length > totalLength + 1
								&& characters[totalLength + 1] == '>') {
							tagFlags = 3;
						} else if (characters[totalLength] == '>') {
							stateIndex = 7;

							totalLength--;

						}
						break;

					case 4:
						// Each named attribute gets a new five-slot record at count*5, and its
						// value arrives later through attributeIndex. An empty name adds no
						// record, leaving attributeIndex on the previous one.
						if (characters[totalLength] == '=') {
							stateIndex = 5;
							valueStarted = 0;

							attributeName = accumulatedText.toString();
							if (attributeName != null
									&& attributeName.length() > 0) {
								attributeIndex++;
								// each attribute takes five slots: slot 1 holds the name, slot 4 the value
								attributes.ensureCapacity(attributes.count + 1);
								attributes.values[attributes.count * 5] = "";
								attributes.values[attributes.count * 5 + 1] = attributeName;
								attributes.values[attributes.count * 5 + 2] = "";
								attributes.values[attributes.count * 5 + 3] = "";
								attributes.values[attributes.count * 5 + 4] = "";
								attributes.count++;
							}

							accumulatedText = new StringBuffer();
							break;
						}

						// An attribute with no value ends the tag at its closing bracket, as in state 3.
						if (characters[totalLength] == '/'
								&& characters.length > totalLength + 1
								&& characters[totalLength + 1] == '>') {
							tagFlags = 3;
						} else if (characters[totalLength] == '>') {
							stateIndex = 7;
							accumulatedText = new StringBuffer();
							totalLength--;
						} else if (characters[totalLength] != ' '
								&& characters[totalLength] != '\t'
								&& characters[totalLength] != '\r'
								&& characters[totalLength] != '\n') {
							// Blanks inside a name are skipped, so 'a b=1' reads the name "ab".
							accumulatedText.append(characters[totalLength]);

						}
						break;
					case 5:
						// A quote opens a quoted value only before any other value character; in
						// x=ab"c the quote is kept as text.
						if ((characters[totalLength] == '\''
								|| characters[totalLength] == '"')
								&& valueStarted == 0) {
							currentQuoteChar = characters[totalLength];
							stateIndex = 6;

						} else if (characters[totalLength] == '>') {
							stateIndex = 7;
							// Unquoted values are stored as read, without entity unescaping.
							attributeValue = accumulatedText.toString();
							attributes
									.setValue(
											attributeIndex,
											attributeValue != null
													&& attributeValue.length() > 0 ? attributeValue
													: "");
							accumulatedText = new StringBuffer();
							totalLength--;

						} else if (characters[totalLength] == '/'
								&& characters.length > totalLength + 1
								&& characters[totalLength + 1] == '>') {
							tagFlags = 3;

						} else {
							// ' '
							if (characters[totalLength] != ' '
									&& characters[totalLength] != '\t'
									&& characters[totalLength] != '\r'
									&& characters[totalLength] != '\n') {
								valueStarted = 1;
								accumulatedText.append(characters[totalLength]);
							} else {
								// A blank after value characters ends the value and returns to
								// state 3; blanks before any (valueStarted 0) are skipped.
								if (valueStarted != 0) {
									stateIndex = 3;
									attributeValue = accumulatedText.toString();
									attributes
											.setValue(
													attributeIndex,
													attributeValue != null
															&& attributeValue
																	.length() > 0 ? attributeValue
															: "");
									accumulatedText = new StringBuffer();
									valueStarted = 0;

								}
							}
						}
						break;
					case 6:
						// Everything, including '>' and the other quote kind, is value text until
						// the matching quote.
						if (characters[totalLength] != currentQuoteChar) {
							accumulatedText.append(characters[totalLength]);
						} else {

							stateIndex = 3;

							attributeValue = HtmlUnescaper
									.unescapeHtml(accumulatedText.toString());
							attributes
									.setValue(
											attributeIndex,
											attributeValue != null
													&& attributeValue.length() > 0 ? attributeValue
													: "");
							accumulatedText = new StringBuffer();

						}
						break;
					case 7:

						// Bit 1 (opening) creates and pushes a node, bit 2 (closing) pops; a
						// self-closing tag (3) does both and leaves the stack as it was.
						if ((tagFlags & 0x1) > 0) {
							if (!nodeStack.empty()) {
								TreeNode parentNode = (TreeNode) nodeStack
										.peek();
								currentNode = parentNode;

							}

							// The root tag discards the previous tree; the new root has no label
							// or attributes and is also attached under an open node if one exists.
							if (StringUtil.equalsIgnoreCase(currentTagName,
									rootName)) {
								tree = null;
								System.gc();
								tree = new TreeRoot();
								ListEntry tagEntry = new ListEntry();
								tagEntry.setType(0);
								tree.root = tagEntry;

								if (currentNode != null) {
									currentNode.addChild(tagEntry);
								}
								nodeStack.push(tagEntry);
							} else {
								ListEntry tagEntry = new ListEntry();
								tagEntry.setType(0);
								tagEntry.label = currentTagName;
								tagEntry.target = attributes;

								if (currentNode != null) {
									currentNode.addChild(tagEntry);
								}
								currentNode = tagEntry;
								nodeStack.push(tagEntry);
							}
						}

						if ((tagFlags & 0x2) > 0) {
							synchronized (nodeStack) {
								// The bottom entry survives ordinary closes, so stray closing tags
								// never empty the stack; only the rootName close removes it via
								// popNode. Example: [root, g] on </g> becomes [root]; </tml> then
								// leaves [root] at this guard and popNode empties it.
								if (nodeStack.size() > 1) {
									nodeStack.pop();
								}
							}
							if (StringUtil.equalsIgnoreCase(currentTagName,
									rootName)) {
								popNode();
							}
						}

						currentTagName = null;
						stateIndex = 0;
						tagFlags = 1;

						// Every tag gets a fresh AttributeList because the node just created keeps
						// a reference to the previous one.
						attributes = new AttributeList();
						attributeIndex = -1;
						// A newer parse is waiting: clear the stack and return; the finally block
						// still runs before the lock is released.
						if (pendingStop) {
							nodeStack.removeAllElements();
							System.gc();
							parsing = false;
							pendingStop = false;
							return;
						}
						break;

					case 8:
						// Skips everything up to the first '>'.
						if (characters[totalLength] == '>') {
							stateIndex = 0;

						}
						break;
					case 9:
						if (characters[totalLength] == '>') {
							stateIndex = 0;
							atDeclarationStart = true;
						} else {
							// - <!--
							if (characters[totalLength] == '-'
									&& characters.length > totalLength + 1
									&& characters[totalLength + 1] == '-'
									&& atDeclarationStart) {
								// Skips the second '-' so the comment scan starts after '<!--'.
								stateIndex = 10;
								atDeclarationStart = true;
								totalLength++;
							} else {
								atDeclarationStart = false;
							}
						}
						break;
					case 10:
						// Ends only at '-->', skipping its last two characters; an unterminated
						// comment consumes the rest of the input.
						if (characters[totalLength] == '-'
								&& characters.length > totalLength + 2
								&& characters[totalLength + 1] == '-'
								&& characters[totalLength + 2] == '>') {
							stateIndex = 0;
							totalLength += 2;

						}
						break;
					}
				}
			} catch (Exception e) {
				// An exception abandons the rest of the document; nodes already built stay
				// reachable through tree.
				nodeStack.removeAllElements();
				System.gc();
				popNode();
			} finally {
				// The stack is emptied on every exit so each parse starts with no open elements,
				// and both flags are reset so a later call does not stop itself.
				nodeStack.removeAllElements();
				System.gc();
				parsing = false;
				pendingStop = false;
			}
		}
	}
}
