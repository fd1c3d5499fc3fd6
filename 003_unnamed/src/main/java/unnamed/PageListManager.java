package unnamed;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class PageListManager implements PageListener {
	

	public ArrayList<Page> pages = null;
	public ImagePanel leftView = null;
	public ImagePanel rightView = null;
	public TreeController treeController =null;
	public TreeTable2 treeTable = null;
	public Page currentPage = null;
	public String filePath = null;
	public String derivedPath = null;
	public DockPanel leftTitle = null;
	public DockPanel rightTitle = null;
	private static final String[] STRINGS;

	// Decodes the packed string table.
	static {
		String[] decoded = new String[48];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0002';
		int position = -1;
		int key = 54;
		boolean secondPart = false;
		while (true) {
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 56;
						break;
					case 1:
						mask = 82;
						break;
					case 2:
						mask = 49;
						break;
					case 3:
						mask = 50;
						break;
					case 4:
						mask = 65;
						break;
					case 5:
						mask = 117;
						break;
					default:
						mask = 63;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			data = "";
			dataLength = "".length();
			chunkLength = '\u0004';
			position = -1;
			key = 47;
		}
		STRINGS = decoded;
	}
	
	
	public PageListManager() {
		pages = new ArrayList<Page>();
		treeController = new TreeController(this);	
	}
	
	
	public void loadFile(String filePath, boolean pagesOnly, boolean addLocalPath) {
		this.filePath = filePath;
		
		int derivedEndIndex = this.filePath.replace("", "").lastIndexOf("");
		String derivedDirPath = filePath.substring(0, derivedEndIndex + 1);
		String derivedFileName = filePath.substring(derivedEndIndex + 1) ;
		derivedPath = derivedDirPath + STRINGS[20] + derivedFileName;
		
		if (pagesOnly) {
			readListFile(this.filePath, addLocalPath);
		}		
	}
	
	
	public void readListFile(String fileName, boolean addLocalPath) {
		boolean verbose = ImagePanel.isEnabled();
		pages = new ArrayList<Page>();		
		
		try {			
			String prefixPath = "";
			if (addLocalPath) {
				prefixPath = (new File(fileName).getParent().replace("", "")) + "";
			}
		
			FileReader fr = new FileReader(fileName);
			BufferedReader br = new BufferedReader(fr);		
			currentPage = null;
			
			String currentLine = br.readLine();
			while (currentLine != null) {
				String[] parts = currentLine.split(STRINGS[24]);
				if (parts.length > 1) {
					String code = parts[0];
					String value = parts[1];						
				
					int codeIndex = -1;
					if (code.equals(STRINGS[25])) {
						codeIndex = 0;
					} else if (code.equals(STRINGS[19])) {
						codeIndex = 1;
					} else if (code.equals(STRINGS[5])) {
						codeIndex = 2;
					} else if (code.equals(STRINGS[12])) {
						codeIndex = 3;
					}
				
					// Unless the flag is set, an entry also runs the handlers of the entries after it.
					switch (codeIndex) {
						case 0:
							if (currentPage != null) {
								PageUtils.finish(currentPage);
							}
							currentPage = new Page();
							pages.add(currentPage);
							currentPage.firstPath = value.trim();
							currentPage.firstPath = prefixPath + currentPage.firstPath;
							File tempFile2 = new File(currentPage.firstPath);
							currentPage.firstDir = tempFile2.getParent();
							if (verbose) {
								break;
							}
						case 1:
							currentPage.firstFile = currentPage.firstDir+ ""  + value.trim();
							currentPage.firstFile = currentPage.firstFile.replace("", "");
							if (verbose) {
								break;
							}
							
						case 2:
							currentPage.secondPath = value.trim();
							currentPage.secondPath = prefixPath + currentPage.secondPath;							
							int indexOfDir = currentPage.secondPath.lastIndexOf("");							
							currentPage.shortName = currentPage.secondPath.substring(indexOfDir + 1);
							int indexOfDot = currentPage.shortName.lastIndexOf("");
							currentPage.shortName = currentPage.shortName.substring(0, indexOfDot);							
							currentPage.id = STRINGS[46] + pages.size();
							File tempFile3 = new File(currentPage.secondPath);
							currentPage.secondDir = tempFile3.getParent();
							if (verbose) {
								break;
							}
							
						case 3:
							currentPage.secondFile = currentPage.secondDir + ""  + value.trim();
							new File(currentPage.secondFile).exists();
							break;
						
					}
					
				}
				
				currentLine = br.readLine();
			}		
			
			if (currentPage != null) {
				PageUtils.finish(currentPage);
			}
			br.close();
			br = null;
			fr.close();
			fr = null;
		
		} catch(Exception e) {
			Log.logger.debug(Log.getStackTrace(e));
			String excMessage = Log.getStackTrace(e);
			JOptionPane.showMessageDialog(null,
					    STRINGS[26] + fileName + STRINGS[35] + excMessage,
					    STRINGS[27],
					    JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		readPointFile(this.derivedPath);
		
		updateTable(pages);

		
	}
	
	
	public void readPointFile(String fileName) {
		boolean verbose = ImagePanel.isEnabled();
		try {
			File pointFile = new File(fileName);
			if (!pointFile.exists()) {
				Log.logger.debug(STRINGS[16] + fileName);
				return;
			}
		
					
			FileReader fr = new FileReader(fileName);
			BufferedReader br = new BufferedReader(fr);
			
			currentPage = null;
			
			String currentLine;
			while ((currentLine = br.readLine()) != null) {
				String id = null;
				PointF leftPoint = null;
				PointF rightPoint = null;
				String[] pointInfoCodes;
				if (currentLine.contains("")) {
					pointInfoCodes = currentLine.split("");
					id = pointInfoCodes[0].trim();
					
					String[] coordinates = pointInfoCodes[1].split(" ");
					
					float pointX = Float.parseFloat(coordinates[0].trim());
					float pointY = Float.parseFloat(coordinates[1].trim());
					leftPoint = new PointF(pointX, pointY);
					
					coordinates = pointInfoCodes[2].split(" ");
					pointX = Float.parseFloat(coordinates[0].trim());
					pointY = Float.parseFloat(coordinates[1].trim());
					rightPoint = new PointF(pointX, pointY);
			
				} else {
					id = currentLine.trim();
				}
				
				if (!id.equals("")) {
					id = id.replace("", "");
					id = id.replace(STRINGS[29], "");					
					int pathStartIndex = id.indexOf(STRINGS[22]);
					String shortPath = id;				
					if (pathStartIndex > -1) {
						shortPath = id.substring(pathStartIndex+10);
					}
					currentPage = null;
					Iterator<Page> pagesIterator = pages.iterator();
					
					// Without the flag the first element is taken unchecked and the last match wins.
					boolean checkNext = verbose;
					while (!checkNext || pagesIterator.hasNext()) {
						checkNext = true;
						Page currentPage2 = pagesIterator.next();
						
						String shortPath2 = currentPage2.secondPath.replace("", "");
						shortPath2 = shortPath2.replace(STRINGS[39], "");
						int pathStartIndex2 = shortPath2.indexOf(STRINGS[7]);							
						if (pathStartIndex2 > -1) {
							shortPath2 = shortPath2.substring(pathStartIndex2+10);
						}

						if (shortPath2.equalsIgnoreCase(shortPath)) {
							currentPage = currentPage2;
							if (verbose) {
								break;
							}
						}
					}
						
					if (currentPage != null) {
						currentPage.marked = true;
						if (leftPoint != null && rightPoint != null){
							currentPage.leftLayer = new ImageLayer(null);							
							currentPage.leftLayer.setPoint(leftPoint);
							
							currentPage.rightLayer = new ImageLayer(null);								
							currentPage.rightLayer.setPoint(rightPoint);
						}
					}
				} 
				
				
			}
			
			br.close();
			br = null;
			fr.close();
			fr = null;				
							
			
		} catch(Exception e) {
			Log.logger.debug(Log.getStackTrace(e));
		}
	}
	
	public void writePointFile(String fileName) {
		boolean verbose = ImagePanel.isDisabled();
		FileWriter fw = null;
		PrintWriter pw = null;
		
		try {
			fw = new FileWriter(fileName);
			pw = new PrintWriter(fw);
			
		} catch(IOException e) {
			Log.logger.debug(Log.getStackTrace(e));
		}		

		if (pw != null) {
			Iterator <Page> pagesIterator = pages.iterator();
			boolean checkNext = !verbose;
			while (!checkNext || pagesIterator.hasNext()) {
				checkNext = true;
				Page page = pagesIterator.next();
				if (page.marked) {
					String processedNamed = page.secondPath;
					String leftPoint = null;
					String rightPoint = null;
					
					if (page.leftLayer != null && page.leftLayer.getPoint() != null) {
						PointF leftPointF = page.leftLayer.getPoint();
						leftPoint = leftPointF.x + " " + leftPointF.y;
					}
					if (page.rightLayer != null && page.rightLayer.getPoint() != null) {
						PointF leftPointF = page.rightLayer.getPoint();
						rightPoint = leftPointF.x + " " + leftPointF.y;
					}
					if (leftPoint != null && rightPoint != null) {
						processedNamed += "" + leftPoint + "" + rightPoint;
					}
					pw.println(processedNamed);
				}
			}
			
			pw.close();

		}
	
		
	}
	
	
	public void writeListFile(String fileName) {
		boolean verbose = ImagePanel.isEnabled();
		FileWriter fw = null;
		PrintWriter pw = null;
		
		try {
			fw = new FileWriter(fileName);
			pw = new PrintWriter(fw);
			
		} catch(IOException e) {
			Log.logger.debug(Log.getStackTrace(e));
		}		

		if (pw != null) {
			Iterator <Page> iter = pages.iterator();
			boolean checkNext = verbose;
			while (!checkNext || iter.hasNext()) {
				checkNext = true;
				Page page = iter.next();	
				String firstName = page.firstPath;
				pw.println(STRINGS[13] + firstName);
				String firstFullName = page.firstFile;
				pw.println(STRINGS[47] + firstFullName);
				String secondFullName = page.secondPath;
				pw.println(STRINGS[1] + secondFullName);
				String secondNameNew = page.secondFile;
				pw.println(STRINGS[30] + secondNameNew);
				if (page.marked) {
					pw.println(STRINGS[6]);
				}
				
				pw.println("\n");
			}

			pw.close();

		}
	}
	
	
	public void updateTable(ArrayList<Page> pageList) {
	
		treeController.setPages(pageList);
		
		String[] columnHeaders = {STRINGS[8], STRINGS[17], STRINGS[2]}; 	
		boolean verbose = ImagePanel.isEnabled();
		List<String> columnNames = Arrays.asList(STRINGS[18], STRINGS[43], STRINGS[21]);
		FileNode treeRoot = treeController.getRoot();
		ColumnTreeModel model = new ColumnTreeModel(treeRoot, 
				                                   Arrays.asList(columnHeaders),
				                                   columnNames);
		model.addTreeModelListener(new TreeChangeListener());
		
		if (treeTable == null) {
			
			int treeColumnId = 20;
			PropertyMap columns = new PropertyMap();
			PropertyMap subMap = new PropertyMap();
			columns.setProperty(STRINGS[37], subMap);				
			
			List<String> hidden = new ArrayList<String>();		
			hidden.add(STRINGS[3]);
			TreeColumns treeCols = new TreeColumns(null, columns, hidden, STRINGS[44], 500);
			treeTable = new TreeTable2(this, model, treeCols, treeColumnId);
			treeTable.setSortable(true);
			
			treeTable.getColumnModel().getColumn(0).setPreferredWidth(80);
			treeTable.getColumnModel().getColumn(1).setPreferredWidth(150);
			treeTable.getColumnModel().getColumn(2).setPreferredWidth(100);				
			
						
			treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			
			treeController.setTreeTable(treeTable);
			
			if (verbose) return;
		}			
		
		
		treeTable.setTreeTableModel(model);
		treeTable.getColumnModel().getColumn(0).setPreferredWidth(80);
		treeTable.getColumnModel().getColumn(2).setPreferredWidth(100);
		treeTable.getColumnModel().getColumn(2).setPreferredWidth(100);
		
	
	}
	
	
	public void showSelected(ModelNode node, boolean force) {			
		Page selectedPage = node.getPage();			
		showPage(selectedPage, true);			
	}		
	
	public void showPage(Page selectedPage, boolean force) {
			currentPage = selectedPage;	
			BufferedImage firstImage = null;
			boolean verbose = ImagePanel.isEnabled();
			
			String firstFileName = "";
			
			try {
								
				firstFileName = selectedPage.firstFile;
				
				int indexFirstDir = firstFileName.indexOf(STRINGS[36]);
				if (indexFirstDir > -1) {
					String firstDirs = firstFileName.substring(indexFirstDir + 9);
					int firstThirdDirIndex = firstDirs.indexOf(STRINGS[45]);
					String firstDirsPart2 = firstDirs.substring(0, firstThirdDirIndex - 1);
					String firstDirsPart3 = firstDirs.substring(firstThirdDirIndex + 4);
					leftTitle.setTitleText(STRINGS[40] + firstDirsPart2 +STRINGS[41] + firstDirsPart3 + "");				
				}
					
				firstImage = ImageIO.read(new File(firstFileName));
				
				
				leftView.setImage(firstImage);
				
				if (selectedPage.leftLayer == null) {
					selectedPage.leftLayer = new ImageLayer(firstImage);	
					selectedPage.leftLayer.setPoint(new PointF(firstImage.getWidth()/2, firstImage.getHeight()/2));
				}
				
				if (firstImage != null) {
					selectedPage.leftSize = new SizeF(firstImage.getWidth(), firstImage.getHeight());
					if (!verbose) {
						Log.logger.error(STRINGS[15]+firstFileName);
					}
				} else {
					Log.logger.error(STRINGS[15]+firstFileName);
				}
				
				leftView.setLayer(0, selectedPage.leftLayer, force);
				
				
			} catch (Exception e) {
				Log.logger.error(STRINGS[31] + firstFileName);
				
				leftView.setImage((BufferedImage) null);
				leftTitle.setTitleText(STRINGS[9] + firstFileName + STRINGS[14]);	
			}						
				

			BufferedImage secondImage = null;	
			String secondFileName = "";
			
			try {
				
				secondFileName = selectedPage.secondFile;
				
					
				int indexSecondDir = secondFileName.indexOf(STRINGS[42]);
				if (indexSecondDir > -1) {					
					String secondDirs = secondFileName.substring(indexSecondDir + 9);
					int secondThirdDirIndex = secondDirs.indexOf(STRINGS[34]);
					String secondDirsPart2 = secondDirs.substring(0, secondThirdDirIndex - 1);
					String secondDirsPart3 = secondDirs.substring(secondThirdDirIndex + 4);
					rightTitle.setTitleText(STRINGS[11] + secondDirsPart2 + STRINGS[0] + secondDirsPart3 + "");				
				}			
				
				secondImage = ImageIO.read(new File(secondFileName));
				
				
				rightView.setImage(secondImage);

				if (selectedPage.rightLayer == null) {
					selectedPage.rightLayer = new ImageLayer(secondImage);	
					if (secondImage != null) selectedPage.rightLayer.setPoint(new PointF(secondImage.getWidth()/2, secondImage.getHeight()/2));
				}
				
				if (secondImage != null) {
					selectedPage.rightSize = new SizeF(secondImage.getWidth(), secondImage.getHeight());
				} 

				rightView.setLayer(0, selectedPage.rightLayer, force);
				
			} catch (Exception e) {
				Log.logger.error(STRINGS[28] + secondFileName);
				rightView.setImage((BufferedImage) null);
				rightTitle.setTitleText(STRINGS[38] + secondFileName + STRINGS[4]);					
			}

		
	}	
	
	
	public void reloadAllPages() {
		boolean verbose = ImagePanel.isDisabled();
		Iterator<Page> iter = pages.iterator();
		boolean checkNext = !verbose;
		while (!checkNext || iter.hasNext()) {
			checkNext = true;
			Page page = iter.next();
			if (page != null) {
				showPage(page, false);
				currentPage.release();	
				currentPage = null;				
				if (!verbose) {
					continue;
				}
			}
			Log.logger.error(STRINGS[33]);
		}
		currentPage = pages.get(0);
		showPage(currentPage, true);		
		
		Log.logger.info(STRINGS[32]);
		
	}

	
	@Override
	public void handleEvent(ChangeEvent4 e) {
		PropertyMap map = e.getProperties();
		ImagePanel siblingPanel = (ImagePanel)map.getProperty((Object) STRINGS[10]);
		PointF siblingViewerPoint = (PointF)map.getProperty((Object) STRINGS[23]);

		
	}

}
