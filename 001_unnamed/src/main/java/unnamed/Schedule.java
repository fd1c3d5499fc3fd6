package unnamed;

import geometry.Matrix4;
import geometry.Point2;
import geometry.Point3;
import geometry.Point32;
import geometry.Point33;
import geometry.Transform;
import geometry.Vector32;

import annotations.Displayed;
import annotations.NotNull;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Schedule extends ChartItem implements Comparable<Schedule> {
	
	// ustawienia timeline
	public final static long TIME_UNIT = 10;
	
	// czy odtwarzanie z zapisanej krzywej jest włączone
	private boolean curveEnabled = false;
	
	// zapisane punkty krzywej
	private List<Matrix4> curvePoints = null;

	// zasób animowany
	private ChangeEvent2 resource;
	public ChangeEvent2 getResource() {
		return resource;
	}
	public void setResource(ChangeEvent2 r) {
		resource = r;
	}
	
	@Displayed
	public String getResourceName() {
		return resource != null ? resource.getName() : ""; 
	}
	
	// id zasobu wczytywane z pliku
	private long ownerId = -1;
	public long getOwnerId() {
		return ownerId;
	}

	// id wczytywane tylko dla wybranych formatów
	private long sourceId = -1;
	public long getSourceId() {
		return sourceId;
	}
	
	@Displayed
	public String getTypeName() {
		return milestone ? strings[31] : strings[10];
	}
	
	// schedul wielowarstwowy zawierający czasowe transformacje
	private ItemGroup2 schedule = null;
	public ItemGroup2 getSchedule() {
		return schedule;
	}
	public void setSchedule(ItemGroup2 a) {
		schedule = a;
	}
	
	@Displayed
	public String getScheduleName() {
		return schedule != null ? schedule.getName() : ""; 
	}
	
	// poziom czynności
	private int level = -1;
	public int getLevel() {
		return level;
	}
	
	// czynności podłączone do tej czynności
	private ArrayList<Schedule> children = new ArrayList<Schedule>();
	public ArrayList<Schedule> getChildren() {
		return children;
	}
	private Schedule parent = null;
	public void setParent(Schedule n) {
		// usuwa element z listy dzieci obecnego rodzica
		if(parent != null && parent.getChildren() != null)
			parent.getChildren().remove(this);
			
		// ustawia nowego rodzica
		parent = n;
	}
		
	// transformacja rodzica w chwili podłączenia
	private Transform baseTransform = null;
	// własna transformacja w chwili podłączenia
	private Transform lagTransform = null;
	// transformacja zależności
	private Transform dependencyTransform = null;
	public void setBaseTransform(Transform t) {
		baseTransform = t;
	}
	public void setLagTransform(Transform t) {
		lagTransform = t;
	}	
	public void setDependencyTransform(Transform t) {
		dependencyTransform = t;
	}	
	
	// aktualny link definiujący zależność pomiędzy czynnościami
	private Link link  = null;
	public void setLink(Link l) {
		link = l;
	}
	
	// lista dostępnych linków
	private ArrayList<Link> links = new ArrayList<Link>();
	public ArrayList<Link> getLinks() {
		return links;
	}
	
	/**
	 * Zwraca referencję do linku o podanej nazwie lub null
	 */
	public Link findLinkByName(String name) {
		for(Link l : links)
			if(l.getName().equals(name))
				return l;
		
		return null;
	}
	
	// zawiera listę ograniczeń
	private ArrayList<Constraint> conditions = new ArrayList<Constraint>();
	public ArrayList<Constraint> getConstraints() {
		return conditions;
	}
	
	// zawiera listę markerów
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	public ArrayList<Marker> getMarkers() {
		return markers;
	}
	
	@Displayed
	public String getKindName() {
		return "";
	}
	
	// czas zakończenia czynności
	@Override
	public Calendar getFinish() {
		long o = schedule != null ? schedule.getDuration() : 0; 
		long st = startTime != null ? startTime.getTimeInMillis() : 0; 
	
		finishTime.setTimeInMillis(st + o);
		
		return finishTime;
	}	
	
	// przesunięcie czasowe w milisekundach
	private long offset = 0;
	public long getOffset() {
		return offset;
	}
	public void setOffset(long v) {
		offset = v;
		
		recalculate();
	}
	public void addOffset(long v) {
		offset += v;
		
		recalculate();
	}
	public String getOffsetText() {
		return TimeFormat.formatDuration(offset);
	}
	
	// numer wpisu w sekwencji
	private String label = "";
	public String getLabel() {
		return label;
	}
	public void setLabel(String v) {
		label = v;
	}
	
	// flaga etapu
	private boolean milestone = false;
	public void setMilestone(boolean v) {
		milestone = v;
	}

	/** Lists the activity among those of the day. */
	public void setBond(Bond day) {
		day.addTask(this);
	}
	
	// atrybuty zasobu wynikające z ustawień schedulera
	private PropertyMap properties;
	public void setProperties(PropertyMap v) {
		properties = v;
	}
	public PropertyMap getProperties() {
		return properties;
	}
	
	// transformacja zasobu przekazana z layera
	public void setLocalMatrix(Matrix4 m) {
		localMatrix = m;
		buildLocalMatrix();
	}
	
	/** @return the placement of the resource set by {@link #setLocalMatrix}, or null */
	public Matrix4 getTransform() {
		return localMatrix;
	}

	// buduje macierz na podstawie macierzy layera i ew. macierzy zasobu
	public void buildLocalMatrix() {
		// przypisuje do bazy macierz z layera
		matrix = root != null ? new Matrix4(root.getBaseMatrix()) : MatrixFactory.identity();
		
		// modyfikuje ją jeśli jest macierz zasobu
		if(localMatrix != null)
			matrix.mul(localMatrix);
	}
	
	public WorkCalendar getCalendar() {
		return root != null ? root.getWorkCalendar() : null;
	}
	
	// transformacja swiata
	private Matrix4 worldMatrix = MatrixFactory.identity();
	public void setWorldMatrix(@NotNull Matrix4 m) {
		worldMatrix = m;
	}
	public Matrix4 getWorldMatrix() {
		return worldMatrix;
	}
	public Transform getWorldTransform() {
		return worldMatrix != null ? new Transform(worldMatrix) : null;
	}
	
	// mapa właściwości zasobu zapamiętana przy zmianie linku
	private PropertyMap transformCache;
	public void setTransformCache(PropertyMap v) {
		transformCache = v;
	}
	
	// macierz wczytana z pliku
	private Matrix4 savedMatrix = new Matrix4();
	
	public void resetTransform() {
		if(savedMatrix == null)
			return;
		
		// ustawia transformację zasobu
		AppLog.log.debug(strings[4]);
		
		// pobiera zasób
		ChangeEvent2 r = getResource();
		
		// jeśli jest to layer
		if(r instanceof Layer) {
			// rzutuje zasób na layer
			Layer l = (Layer)r;
			// przygotowuje położenie zasobu	
			Point33 position = new Point33();	
			
			// obrabia punkt
			savedMatrix.transform(position);
									
			// pobiera właściwości dla punktu
			PropertyMap map = l.resolveProperties(l.getProperties(), position);
			
			// przypisuje
			properties = map;
		} else {				
			// przygotowuje mapę właściwości
			properties = new PropertyMap();					
			properties.put(strings[13], savedMatrix);
		}
	}
	
	/**
	 * Rozwiązuje macierz zadaną w postaci PropertyMap dla podanego rodzaju zasobu
	 */	
	@Deprecated
	public static Matrix4 resolveMatrix(PropertyMap map, ChangeEvent2 r) {
		if(map == null)
			return null;
		
		// przygotowuje macierz połączenia
		Matrix4 m = null;
		
		// jeśli zasób jest stały lub sumaryczny
		if(r instanceof AudioSettings || r instanceof SummaryResource) {
			m = new Matrix4((Matrix4)map.get((Object)strings[46]));
			
		// inaczej
		} else {
			// pobiera warunki zasobu
			Set<? extends Map.Entry<?, ?>> entries = map.entrySet();
			
			// sprawdza liczbę warunków
			if(entries.size() > 1)
				AppLog.log.error(strings[20]);
				
			// bierze pierwszy warunek zasobu
			for(Map.Entry<?, ?> entry : entries) {				
				// pobiera wartość bazową właściwości zasobu
				PropertyMap p = (PropertyMap)entry.getValue();
				
				// generuje macierz przekształcenia
				m = new Matrix4((Matrix4)p.get((Object)strings[13]));
				
				// przerywa
				break;
			}
		}	
		
		return m;
	}
	
	// geometria czynności
	private ItemEntry geometry = new ItemEntry();
	public void setGeometry(@NotNull ItemEntry v) {
		geometry = v;		
	}
	
	public boolean hasGeometry() {
		return geometry != null ? true : false;
	}
	
	@Displayed
	public String getGeometryName() {
		return geometry != null ? geometry.getName() : ""; 
	}
	
	public Point32 getGeometryPosition() {
		if(geometry == null)
			return new Point32();
		
		return new Point32(geometry.getPosition(resource));
	}	
	
	// atrybuty
	private Notes annotations = new Notes();
	public Notes getAnnotations() {
		return annotations;
	}	
	
	// dekodowane napisy
	private static final String[] strings;
	static {
		String[] decoded = new String[55];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int partLength = 4;
		int position = -1;
		int key = 120;
		boolean second = false;
		while (true) {
			position++;
			if (encoded.isEmpty()) break;
			String part = encoded.substring(position, position + partLength);
			char[] chars = part.toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:  mask = 8; break;
				case 1:  mask = 43; break;
				case 2:  mask = 7; break;
				case 3:  mask = 28; break;
				case 4:  mask = 83; break;
				case 5:  mask = 126; break;
				default: mask = 66; break;
				}
				chars[j] = (char)(chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < encodedLength) {
				// kolejny znak zawiera długość następnej części
				partLength = encoded.charAt(position);
				continue;
			}
			if (second)
				break;
			// przechodzi do drugiego bloku danych
			encoded = "";
			encodedLength = encoded.length();
			partLength = 4;
			position = -1;
			key = 93;
			second = true;
		}
		strings = decoded;
	}

	// flagi binarne
	private boolean[] flags = new boolean[1];
	
	// widoczność zasobu
	private boolean visible = true;
	
	public Schedule(ChartItem p) {
		super(p, p.getLayout());
	}
	
	// resetuje schedule wielowarstwowy
	public void resetSchedule() {
		if(schedule != null)
			schedule.reset();
	}
	
	// wykonuje przeliczenie czynności
	public void recalculate() {		
		// jeśli brak kalendarza to kończy
		if(getCalendar() == null)
			return;
		
		// aktualizuje schedul
		resetSchedule();
		
		// czyści zapisaną krzywą
		clearCurve();
		
		// pobiera start czasowy czynności
		Calendar start = getStart();
		
		// jeśli nie ma dzieci
		if(childItems.size() == 0) {
			// liczy start względem kalendarza
			start.setTimeInMillis(getCalendar().getStart().getTimeInMillis() + getOffset());
		}
		// inaczej ustala czas względem startu
		else
			start.setTimeInMillis(getBaseStart().getTimeInMillis() + getOffset());

		ItemGroup2 layer = getSchedule();
		if(layer != null) {
			// oblicza datę końca
			getFinish().setTimeInMillis(getBaseStart().getTimeInMillis() + getOffset() + layer.getDuration());
		}
		
		isMilestone();
		
		updateStart(getStart());
		
		updateFinish(getFinish());
		
		// sprawdza czy to jest etap
		setMilestone(isMilestone());		
	}
	
	@Override
	public boolean setY(int dir) {
		y = dir;
		return true;
	}
	
	public boolean validate() {
		// flaga błędu
		boolean error = false;
		
		// czyści aktualne komunikaty
		messages.clear();
		
		// jeśli czynność ma kalendarz pracy i tryb równy 0
		if(getCalendar() != null && root.getMode() == 0) {
			// sprawdza czy czas rozpoczęcia czynności jest wcześniejszy niż początek okresu dostępnego
			boolean itm = false;
			if(startTime != null && getCalendar() != null)
				itm = startTime.compareTo(getCalendar().getStart()) < 0;
			
			// sprawdza czy czas zakończenia czynności jest późniejszy niż koniec okresu dostępnego
			boolean itmf = false;
			if(getFinish() != null && getCalendar() != null)
				itmf = getFinish().compareTo(getCalendar().getFinish()) > 0;
				
			// sprawdza niezgodność wartości
			if(itm == true) {				
				// konwertuje czas do typu Date
				Date itmd = startTime.getTime();
				
				// formatuje czas itm
				String itms = DateFormatter.format(itmd, strings[19]);
				
				// formatuje czas okresu dostępnego
				String tms = DateFormatter.format(getCalendar().getStart().getTime(), strings[36]);
				
				// generuje treść komunikatu
				String text = strings[35] + itms + strings[37] + tms;
				
				// dodaje komunikat
				messages.add(strings[43], text);
				
				// potwierdza
				error = true;
			}
			
			// sprawdza niezgodność wartości
			if(itmf == true) {				
				// konwertuje czas do typu Date
				Date itmd = getFinish().getTime();
				
				// formatuje czas itm
				String itms = DateFormatter.format(itmd, strings[36]);
				
				// formatuje czas okresu dostępnego
				String tms = DateFormatter.format(getCalendar().getFinish().getTime(), strings[36]);
				
				// generuje treść komunikatu
				String text = strings[26] + itms + strings[38] + tms;
				
				// dodaje komunikat
				messages.add(strings[32], text);
				
				// potwierdza
				error = true;
			}
		}
		
		return error;
	}
	
	/**
	 * Rysuje reprezentację strukturalną czynności
	 */	
	@Override
	public boolean drawStructure(boolean runtime, Point3 parentCoord, Graphics2D g2, Calendar date, TimeScale scale, TimelineSelection state, int offset) {
		if(getLayout() == null)
			return false;
		
		// flaga odnotowania
		boolean registered = false;
		
		// kolory interfejsu
		Color strokeColor = new Color(0, 0, 200);
		BasicStroke strokeStyle = new BasicStroke(2);
		Composite strokeFill = null;
		Composite fillFill = null;
		
		// przeksztalcenie rysowania
		AffineTransform transform = new AffineTransform();
		transform.setToIdentity();

		// zawiera konfigurację etapów rysowania pasków projektowych
		Layout layout = getLayout();
		
		// wyliczenie wysokości i szerokości segmentu rysowania
		int height = layout.height;
		int width = layout.width;				

		// kolory
		Color backgroundColor = new Color(255, 255, 255);
		Color activeColor;
		
		// kolor tekstu zależny od stanu czynności
		if(active == true)
			activeColor = new Color(200, 100, 0);
		else if(hasError() == true)
			activeColor = new Color(255, 0, 0);
		else
			activeColor = new Color(0, 0, 0);
				
		// sprawdza, czy czynność jest aktualnie zaznaczona
		if(state.focused == this) {
			backgroundColor = enabled ? new Color(200, 200, 200) : new Color(200, 200, 200);
		}
		
		// margines poziomy
		int marginh = 30;
		
		// tworzy figurę paska czynności
		if(Painter.fillBlock(runtime, parentCoord, g2, new Point2(marginh, y), width - marginh, height, PaintMode.FILLED, backgroundColor, strokeColor, null, strokeStyle, strokeFill, fillFill)) {
			// potwierdza odnotowanie rysowania
			registered = true;
			
			// kopiuje wskaźnik czynności do pozycji interaktywnej				
			state.hovered = this;				
			
			// jesli czynnosc zostala kliknieta
			if(state.eventType == MouseEvent.MOUSE_CLICKED && state.button == MouseEvent.BUTTON1) {
				// kopiuje wskaźnik czynności do pozycji focus
				state.focused = this;						
			}
		}
		
		// jesli proba rysowania
		int ixoffset = 0;
		if(runtime == true) {
			int l = 0;
			
			// wysokosc i szerokosc ikony
			int iheight = layout.iconSize;
			int iwidth = iheight;
			
			// domyslnie zadna ikona
			String iconPath = strings[39];
			
			// jesli element nie posiada przypisanego kalendarza
			if(getCalendar() == null)
				iconPath = "";		
			else {
				// ikona zależna od tego, czy element jest etapem
				if(milestone == true)
					iconPath = strings[16];
				else
					iconPath = strings[29];
				
				// jesli zasob czasu jest rozwinięty
				Bond r = (Bond)root;
				if(r.isExpanded() == true) {
					// oblicza offset
					ixoffset = 30;
				}
			}
			
			// pobiera obraz
			BufferedImage image = iconPath != null ? ImageCache.loadImage(iconPath) : null;
			
			// jesli jest
			if(image != null) {
				// rysuje
				g2.drawImage(image, ixoffset + l, (int)(y + 0.5 * height - 0.5 * iheight), iwidth, iheight, null);
			}
			
			// tworzy tekst nazwy
			String text = name + "";
			
			// tworzy czcionke
			Font font = new Font(strings[45], Font.PLAIN, 14);
			
			// oblicza rozmiar napisu
			float h = Painter.measureText(g2, text, font);
			
			// rysuje tekst
			Painter.drawText(g2, text, new Point2(ixoffset + l + marginh, y + 0.5 * height + 0.5 * h), font, false, activeColor, activeColor, 2f, 0.5f, transform);			
		}
		
		// zwraca rezultat rysowania
		return registered;
		
	}
	
	/**
	 * Rysuje pasek czasowy czynności
	 */		
	@Override
	public boolean drawTimeline(boolean runtime, Point3 parentCoord, Graphics2D g2, Calendar date, TimeScale scale, TimelineSelection state, int offset) {
		// jeśli brak kalendarza to kończy
		if(getCalendar() == null)
			return false;
		
		// flaga odnotowania
		boolean registered = false;	
		
		// zawiera konfigurację etapów rysowania pasków projektowych
		Layout layout = getLayout();
		
		// jesli widok nie jest juz dostepny to konczy
		if(layout == null)
			return false;
		
		// rysuje pasek czynności
		if(drawBar(runtime, parentCoord, g2, state, date, scale, offset - layout.width) == true) {
			// potwierdza odnotowanie
			registered = true;
			
			// kopiuje wskaźnik czynności do pozycji interaktywnej
			state.hovered = this;				
			
			// jesli czynnosc zostala kliknieta
			if(state.eventType == MouseEvent.MOUSE_CLICKED && state.button == MouseEvent.BUTTON1) {
				// kopiuje wskaźnik czynności do pozycji focus
				state.focused = this;						
			}
			
		}
		
		// zwraca rezultat rysowania
		return registered;
	}	
	
	/**
	 * Rysuje pasek czynności
	 */		
	private boolean drawBar(boolean runtime, Point3 parentCoord, Graphics2D g2, TimelineSelection state, Calendar date, TimeScale scale, int offset) {
		// sprawdza, czy czynność jest aktualnie zaznaczona
		boolean pselected = state.hovered == this;
		boolean pfocus = state.focused == this;
		
		// flaga odnotowania
		boolean registered = false;
		
		// zawiera konfigurację etapów rysowania pasków projektowych
		Layout layout = getLayout();
		
		// jesli widok nie jest juz dostepny to konczy
		if(layout == null)
			return false;
		
		// wyliczenie wysokości i szerokości segmentu rysowania
		int height = layout.height;
		int width = layout.width;		
		
		// kolory interfejsu
		Color fillColor;
		Color strokeColor = new Color(0, 0, 200);
		Stroke strokeStyle = null;
		Stroke strokeStyleSelected;
		if(pselected == true) {
			strokeStyleSelected = new BasicStroke(8);				
		} else if(pfocus == true) {
			strokeStyleSelected = new BasicStroke(4);				
		} else {
			strokeStyleSelected = new BasicStroke(2);				
		}
		AlphaComposite strokeFill = pselected == false && pfocus == false ? AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f) : AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
		Composite fillFill = null;
		
		// kolor zależny od stanu elementu
		if(enabled == true) {
			fillColor = pselected == true ? new Color(0, 0, 255) : new Color(0, 0, 200);
		} else {
			fillColor = pselected == true ? new Color(120, 120, 120) : new Color(100, 100, 100);
		}		
		
		// jeśli element ma błąd
		if(hasError() == true) {
			fillColor = pselected == true ? new Color(255, 0, 0) : new Color(255, 0, 0);
			strokeColor = new Color(255, 0, 0);			
		}
		
		// margines pionowy (górny i dolny)
		int marginv = 10;
		
		// wyliczenie wysokosci
		height = ( pselected == false && pfocus == false) ? height - 2 * marginv : (int)(1.5 * (height - 2 * marginv));
		
		// wyliczenie poczatku y
		int top = (int)(y + 0.5f * layout.height - 0.5 * height);
		
		// zakres rysowania
		double normA = 0;
		double normB = offset;
		
		// oblicza przesuniecia czasowe
		double a = TimeCalc.toPixels(startTime, date, scale.resolution, offset);
		double b = TimeCalc.toPixels(getFinish(), date, scale.resolution, offset);

		// oblicza przesuniecie czasowe kalendarza
		double s = 0;
		double e = 0;
		if(getCalendar() != null)
		{
			s = TimeCalc.toPixels(getCalendar().getStart(), date, scale.resolution, offset);
			e = TimeCalc.toPixels(getCalendar().getFinish(), date, scale.resolution, offset);
		}
		
		// normalizuje czas
		double ao = Math.max(a, normA);
		double bo = Math.min(b, normB);
		
		// jesli nie ma co rysowac
		if((bo - ao) < 0)
			return registered;
			
		// wylicza X
		ao = width + a - normA;
		
		// szerokość
		bo = (width + b - normA) - ao;
		
		e = e - (width + s - normA);
				
		// pozycja elementu
		Point2 position =  new Point2(ao, top);
		
		// szerokosc elementu
		int width2 = (int)bo;
		
		// wysokosc elementu
		int height2 = height;
		
		// rysuje szkielet dla czynności
		if(Painter.fillBlock(runtime, parentCoord, g2, position, width2, height2, PaintMode.FILLED_AND_HEDGE, fillColor, strokeColor, strokeStyle, strokeStyleSelected, strokeFill, fillFill) == true) {
			// potwierdza odnotowanie
			registered = true;
		}
		
		// zwraca rezultat rysowania
		return registered;
	}	
	
	/**
	 * Rysuje pasek linku
	 */		
	public boolean drawLinkBar(boolean runtime, Point3 parentCoord, Graphics2D g2, TimeBlock link, TimelineSelection state, Calendar date, TimeScale scale, int offset, Calendar st, Calendar ft) {
		// jeśli brak kalendarza to kończy
		if(getCalendar() == null)
			return false;
		
		// sprawdza, czy link jest aktualnie zaznaczony
		boolean pselected = state.selected != null ? state.selected.contains(link) : false;
		
		// kolory interfejsu
		Color strokeColor = new Color(0, 0, 0);
		Color fillColor = pselected == true ? new Color(250, 150, 0) : new Color(200, 100, 0);
		BasicStroke strokeStyle = pselected == true ? (new BasicStroke(3)) : (new BasicStroke(1));
		
		Composite strokeFill = null;
		Composite fillFill = null;
		
		// margines pionowy (górny i dolny)
		int marginv = 10;
		
		// wyliczenie wysokości i szerokości segmentu rysowania
		Layout hls = getLayout();
		
		// jesli widok nie jest juz dostepny to konczy
		if(hls == null)
			return false;
		
		// wyliczenie wysokosci
		int height = hls.height;		
		height = pselected == true ? (int)(1.5 * (height - 2 * marginv)) : height - 2 * marginv;
		
		// wyliczenie poczatku y
		int top = (int)(this.y + 0.5f * hls.height - 0.5 * height);			

		// zakres rysowania
		double normA = 0;
		double normB = offset - getLayout().width;

		// oblicza przesuniecia czasowe
		double a = TimeCalc.toPixels(st, date, scale.resolution, offset - getLayout().width);
		double b = TimeCalc.toPixels(ft, date, scale.resolution, offset - getLayout().width);
		
		// normalizuje czas
		double ao = Math.max(a, normA) - normA;
		double bo = Math.min(b, normB) - normA;
		
		// flaga odnotowania
		boolean registered = false;
		
		// jesli nie ma co rysowac
		if((bo - ao) < 0)
			return registered;
		
		// pozycja elementu
		Point2 position =  new Point2(getLayout().width + a - normA, top);
		
		// szerokosc elementu
		int width2 = (int)(b - a);
		
		// wysokosc elementu
		int height2 = height;
		
		// rysuje kształt
		if(Painter.fillBlock(runtime, parentCoord, g2, position, width2, height2, PaintMode.FILLED_AND_HEDGE, fillColor, strokeColor, null, strokeStyle, strokeFill, fillFill) == true) {
			// potwierdza odnotowanie
			registered = true;
		}
				
		// zwraca rezultat rysowania
		return registered;
	}	
	
	@Override
	public boolean save(DataOutputStream writer) {
		// jeśli czynność nie jest aktywna
		if(active == false)
			return false;
		
		try {
			writer.writeBytes("");
		} catch(Exception e) {
			AppLog.log.debug(e.toString());
		}
		
		return true;
	}	
	
	// zapisuje definicję czynności w starym formacie
	@Deprecated
	public void writeLegacy(DataOutputStream writer, String target, boolean export, List<ChangeEvent2> resources, Path path) {
		// resetuje schedul
		resetSchedule();
		
		try {
			// metoda klasowa
			super.writeLegacy(writer, target, export, path);
						
			// nazwa zasobu
			String rid = resource != null ? resource.getName() : "";
						
			// zapisuje nazwę
			writer.writeUTF(rid);			
			
			// podstawa
			boolean base = schedule != null;

			// zapisuje podstawę
			writer.writeBoolean(base);
			
			// jesli jest podstawa to zapisuje
			if(base == true) {
				schedule.write(writer, target, export, path);
			}
			
			// zapisuje offset
			writer.writeLong(offset);
			
			// zapisuje transformację
			writer.writeFloat(this.matrix.m00); writer.writeFloat(this.matrix.m01); writer.writeFloat(this.matrix.m02); writer.writeFloat(this.matrix.m03);
			writer.writeFloat(this.matrix.m10); writer.writeFloat(this.matrix.m11); writer.writeFloat(this.matrix.m12); writer.writeFloat(this.matrix.m13);
			writer.writeFloat(this.matrix.m20); writer.writeFloat(this.matrix.m21); writer.writeFloat(this.matrix.m22); writer.writeFloat(this.matrix.m23);
			writer.writeFloat(this.matrix.m30); writer.writeFloat(this.matrix.m31); writer.writeFloat(this.matrix.m32); writer.writeFloat(this.matrix.m33);
			
			// liczba linków
			int numLinks = links != null ? links.size() : 0;
			
			// zapisuje ilość
			writer.writeInt(numLinks);
			
			// jeśli są linki
			if(links != null && links.size() > 0) {
				for(Link link : links) {
					link.writeLegacy(writer, target, export, path);
				}
			}			
			
			// zapisuje atrybuty
			annotations.writeLegacy(writer, target, export, path);

			// macierz zasobu
			Matrix4 m = resolveMatrix(getProperties(), resource);
			
			// czy jest transformacja
			boolean transform = m != null;
			
			// zapisuje informację o transformacji
			writer.writeBoolean(transform);
			
			// jeśli nie jest null
			if(transform) {
				// zapisuje transformację
				writer.writeFloat(m.m00); writer.writeFloat(m.m01); writer.writeFloat(m.m02); writer.writeFloat(m.m03);
				writer.writeFloat(m.m10); writer.writeFloat(m.m11); writer.writeFloat(m.m12); writer.writeFloat(m.m13);
				writer.writeFloat(m.m20); writer.writeFloat(m.m21); writer.writeFloat(m.m22); writer.writeFloat(m.m23);	
			}
		} catch(Exception e) {
		}
	}	
	
	// zapisuje definicję czynności
	@Override
	public void write(DataOutputStream writer, String target, boolean export, Path path) {
		// resetuje schedul
		resetSchedule();
		
		// metoda klasowa
		super.write(writer, target, export, path);
		
		// format
		String format = target != null ? target : strings[24];
		format = format.trim().toLowerCase();
		
		try {
			// podstawa
			int base = schedule != null ? schedule.getId() : -1;

			// zapisuje podstawę
			writer.writeInt(base);	
			
			// kod typu zasobu: 0 - stały, 1 - grupa, 2 - sumaryczny, -1 - inny
			if(format.equals(strings[53]) || format.equals(strings[23])) {
				int type = -1;
				
				if(resource instanceof AudioSettings)
					type = 0;
				else if(resource instanceof Group)
					type = 1;
				else if(resource instanceof SummaryResource)
					type = 2;
				
				// zapisuje
				writer.writeInt(type);
			}
			
			// id zasobu
			long rid = resource != null ? resource.getId() : 0;

			// zapisuje rid
			writer.writeLong(rid);
					
			// zapisuje offset
			writer.writeLong(offset);
			
			// zapisuje transformację
			writer.writeFloat(this.matrix.m00); writer.writeFloat(this.matrix.m01); writer.writeFloat(this.matrix.m02); writer.writeFloat(this.matrix.m03);
			writer.writeFloat(this.matrix.m10); writer.writeFloat(this.matrix.m11); writer.writeFloat(this.matrix.m12); writer.writeFloat(this.matrix.m13);
			writer.writeFloat(this.matrix.m20); writer.writeFloat(this.matrix.m21); writer.writeFloat(this.matrix.m22); writer.writeFloat(this.matrix.m23);
			writer.writeFloat(this.matrix.m30); writer.writeFloat(this.matrix.m31); writer.writeFloat(this.matrix.m32); writer.writeFloat(this.matrix.m33);
			
			// pozycja geometrii
			Point32 p = getGeometryPosition();
			
			writer.writeDouble(p.x); writer.writeDouble(p.y); writer.writeDouble(p.z);
						
			// linki tylko dla wybranych formatów
			if(format.equals(strings[15]) || format.equals(strings[9]) || format.equals(strings[53]) || format.equals(strings[23])) {	
				// liczba linków
				int numLinks = links != null ? links.size() : 0;
				
				// zapisuje ilość
				writer.writeInt(numLinks);
				
				// jeśli są linki
				if(links != null && links.size() > 0) {
					for(Link link : links) {
						link.write(writer, target, export, path);
					}
				}			
			} 
			
			// atrybuty tylko dla wybranych formatów
			if(format.equals(strings[9]) || format.equals(strings[53]) || format.equals(strings[23])) {	
				// zapisuje atrybuty
				annotations.write(writer, target, export, path);
			} 
			
			// macierz zasobu tylko dla wybranych formatów
			if(format.equals(strings[53]) || format.equals(strings[23])) {	
				Matrix4 m = resolveMatrix(getProperties(), resource);
				
				// czy jest transformacja
				boolean transform = m != null;
				
				// zapisuje informację o transformacji
				writer.writeBoolean(transform);
				
				// jeśli nie jest null
				if(transform) {
					// zapisuje transformację
					writer.writeFloat(m.m00); writer.writeFloat(m.m01); writer.writeFloat(m.m02); writer.writeFloat(m.m03);
					writer.writeFloat(m.m10); writer.writeFloat(m.m11); writer.writeFloat(m.m12); writer.writeFloat(m.m13);
					writer.writeFloat(m.m20); writer.writeFloat(m.m21); writer.writeFloat(m.m22); writer.writeFloat(m.m23);	
				}				
			}
			
		} catch(Exception e) {
		}
	}
	
	// czyta definicję czynności
	@Override
	public void read(DataInputStream reader, String format) {
		// wczytuje dane klasy bazowej
		super.read(reader, format);
		
		// jeśli nie ma strumienia
		if(reader == null)
			return;
		
		try {
			// odczytuje poziom
			level = reader.readInt();
			
			// tylko dla wybranych formatów
			if(format.equals(strings[28]) || format.equals(strings[1]))
				sourceId = reader.readInt();
		
			// id zasobu
			ownerId = reader.readLong();
			
			// odczytuje offset
			offset = reader.readLong();		
			
			// odczytuje transformację
			matrix.m00 = reader.readFloat(); matrix.m01 = reader.readFloat(); matrix.m02 = reader.readFloat(); matrix.m03 = reader.readFloat();
			matrix.m10 = reader.readFloat(); matrix.m11 = reader.readFloat(); matrix.m12 = reader.readFloat(); matrix.m13 = reader.readFloat();
			matrix.m20 = reader.readFloat(); matrix.m21 = reader.readFloat(); matrix.m22 = reader.readFloat(); matrix.m23 = reader.readFloat();
			matrix.m30 = reader.readFloat(); matrix.m31 = reader.readFloat(); matrix.m32 = reader.readFloat(); matrix.m33 = reader.readFloat();			
		
			// pobiera pozycję geometrii czynności
			double px = reader.readDouble(), py = reader.readDouble(), pz = reader.readDouble();
			
			// generuje geometrię
			ItemEntry geom = new ItemEntry(ObjectType.STRUCTURE, "", 0L, px, py, pz, false, "", true);
			
			// ustala ją dla czynności
			setGeometry(geom);
			
			// linki tylko dla wybranych formatów
			if(format.equals(strings[0]) || format.equals(strings[25]) || (format.equals(strings[53]) || format.equals(strings[23]))) {
				// odczytuje ilość linków
				int nl = reader.readInt();		
				
				for(int i = 0; i < nl; i ++) {
					// tworzy link
					Link l = new Link();
					
					// odczytuje link
					l.read(reader, format);
					
					// wstawia do listy linków
					links.add(l);
				}
			}		
			
			// atrybuty tylko dla wybranych formatów
			if(format.equals(strings[9]) || (format.equals(strings[53]) || format.equals(strings[23]))) {
				// wczytuje atrybuty
				annotations.read(reader, format);
			}
			
			// macierz tylko dla wybranych formatów
			if((format.equals(strings[53]) || format.equals(strings[23]))) {
				// czy jest transformacja
				boolean transforms = reader.readBoolean();
				
				// jeśli ma transformację
				if(transforms) {
					// odczytuje transformację
					savedMatrix.m00 = reader.readFloat(); savedMatrix.m01 = reader.readFloat(); savedMatrix.m02 = reader.readFloat(); savedMatrix.m03 = reader.readFloat();
					savedMatrix.m10 = reader.readFloat(); savedMatrix.m11 = reader.readFloat(); savedMatrix.m12 = reader.readFloat(); savedMatrix.m13 = reader.readFloat();
					savedMatrix.m20 = reader.readFloat(); savedMatrix.m21 = reader.readFloat(); savedMatrix.m22 = reader.readFloat(); savedMatrix.m23 = reader.readFloat();	
					savedMatrix.m30 = 0; savedMatrix.m31 = 0; savedMatrix.m32 = 0; savedMatrix.m33 = 1;	
				}
			}
		} catch(Exception e) {
		}
	}
	
	@Override
	public String describe() {
		// przygotowuje tekst
		String text = strings[22] + name + strings[54];
		
		// opisuje podstawowe parametry czynności
		text += strings[2];
		
		// czasy rozpoczęcia i zakończenia
		if(getFinish() != null && startTime != null) {
			// pobiera czas rozpoczecia
			Date start = startTime.getTime();
			
			// pobiera czas zakonczenia
			Date finish = getFinish().getTime();
			
			// generuje date
			String startDate = DateFormatter.format(start, strings[3]);
			String finishDate = DateFormatter.format(finish, strings[12]);
			
			// zapisuje dane
			text += strings[27] + startDate + strings[48] + finishDate + strings[30];
		}
		
		// oblicza czas trwania
		String len = getDurationText();
		
		// zapisuje czas trwania
		text += strings[40] + len + strings[44];
		
		if(items != null && items.size() > 0) {
			// zapisuje
			text += strings[11];
			
			for(ChartItem child : getItems()) {
				String d = child.name;
				
				// dokleja nazwę
				text += strings[51] + d + strings[44];
			}
		}
		
		if(childItems != null && childItems.size() > 0) {
			// zapisuje
			text += strings[14];
			
			for(ChartItem child : getChildrenItems()) {
				String d = child.name;
				
				// dokleja nazwę
				text += strings[42] + d + strings[44];
			}
		}
		
		// zasób
		if(resource != null) {
			text += strings[5];
			
			String rid = resource.getName();
			
			text += strings[49] + rid + strings[44];
		}
		
		// schedul
		if(schedule != null) {
			text += strings[7];
			
			String rid = schedule.getName();
			
			text += strings[49] + rid + strings[44];
		}
		
		// zapisuje offset
		text += strings[17];
		
		String offset = TimeFormat.formatDuration(this.offset);
		
		String offsetText = strings[49] + offset + strings[44];
		
		text += offsetText;
		
		// pozycja geometrii
		text += strings[18];
		
		// generuje tekst bazowej pozycji
		String position = getGeometryPosition().toString();
		
		text += strings[49] + position + strings[44];
		
		// błąd
		if(hasError()) {
			text += strings[47];
						
			text += getError().describe(strings[50], true);
		}
		
		// zwraca
		return text;
	}	
	
	@Override
	public List<ResultItem> getRelatedItems(Filter2 args) {
		// pobiera model projektu
		Document3 model = Application.getInstance() != null ? Application.getInstance().getActiveDocument() : null;
		
		if(model != null) {
			// tworzy evaluator
			Evaluator eval = new Evaluator(strings[41], model);
			
			if(eval.evaluate(model, args) != null)
				// wykonuje
				return (List) eval.getResults(args);
		}
		
		return null;
	}	
	
	@Override
	public int compareTo(Schedule other) {
		Schedule item0 = this;
		Schedule item1 = other;
		
		// porównanie czasów rozpoczęcia
		if(item0.startTime != null && item1.getStart() != null)
			return item0.startTime.compareTo(item1.getStart());
		
		return 0;
	}	
	
	public void resetProperties() {
		// pobiera właściwości zasobu
		properties = getResource() != null ? getResource().getProperties() : null;
	}
	
	@Override
	public String getKind() {
		return strings[6];
	}	
	
	@Deprecated
	private Transform computeTransform(long time, boolean[] flags) {
		Transform r = null;
		
		// jeśli czas mieści się pomiędzy końcem czynności a końcem całości
		if(time >= finishTime.getTimeInMillis() && time <= root.getFinish().getTimeInMillis()) {
			// pobiera liczbę kluczy
			int size = schedule.getKeys().size();
			
			// pobiera ostatnią macierz
			return schedule.getTransformAt(size - 1, 1.0f);
		}
		
		// jeśli link jest wyrównany
		if(link != null && link.isAligned()) {
			// przygotowuje macierz
			Matrix4 m = TimeFormat.computeTransform(link.getStartPoint(), link.getEndPoint(), new Vector32(0, 0, 1), new Vector32(0, 1, 0), link.getAngle(), parent.getSchedule().getOrigin(), link.isAbsolute());
			
			return new Transform(m);
		}
		
		// oblicza z harmonogramu
		r = schedule.getTransform(getStart().getTimeInMillis(), time, flags);
		
		return r;
	}
	
	@Deprecated
	private Transform computeParentTransform(long time, boolean[] flags) {
		// jeśli nie ma rodzica
		if(parent == null)
			return null;
		
		// inicjalizuje obiekt Transform jako jednostkowy
		Transform r = new Transform();
		r.setIdentity();		

		// pobiera macierz z rodzica
		Transform transformA = parent.computeMainTransform(time, flags);
		
		if(transformA != null) {
			r.mul(new Transform(transformA));
		}
		
		return r;
	}	
	
	private Transform computeMainTransform(long time, boolean[] flags) {
		// jeśli nie ma rodzica ani linku
		if(parent == null && link == null)
			return computeSimpleTransform(time, flags);
		
		return computeLinkedTransform(time, flags);
	}
	
	private Transform computeSimpleTransform(long time, boolean[] flags) {
		// zawiera wynikową transformację
		Transform r = null;
		long atime = 0;
		
		// jeśli czas mieści się pomiędzy końcem czynności a końcem całości
		if(time >= finishTime.getTimeInMillis() && time <= root.getFinish().getTimeInMillis()) {
			// pobiera ostatnią transformację
			r = schedule.getLastTransform();
		} else {
			// pobiera czas startu
			atime = getStart().getTimeInMillis();
			
			// oblicza transformację z harmonogramu
			r = schedule.getTransform(atime, time, flags);
		}
		
		// jeśli nic nie ma
		if(r == null)
			r = MatrixFactory.compose();
		
		return r;
	}
	
	@Deprecated
	private Transform computeLinkedTransform(long time, boolean[] flags) {
		// komunikat ostrzegawczy
		AppLog.log.error(strings[34]);
		
		// obiekty macierzowe
		Transform transformA = null;
		Matrix4 transformAM = null;
		
		// sprawdza, czy jest rodzic
		if(parent != null) {
			// pobiera macierz z rodzica
			transformA = computeParentTransform(time, flags);
			transformAM = resolveMatrix(parent.getProperties(), parent.getResource());
		}
		
		// pobiera macierz z własnego harmonogramu
		Transform transformB = computeTransform(time, flags);
		
		// macierze przesunięcia z linku
		Matrix4 tblc3 = null;
		Matrix4 tblc = null;
		
		if(link != null && link.isOffsetEnabled()) {
			tblc3 = link.getStartOffset();
			tblc = link.getEndOffset();
		}
		
		// macierz ostatecznej transformacji
		Transform r = new Transform();
		r.setIdentity();

		// dodaje transformację z rodzica
		if(transformA != null) {
			// kopiuje macierz
			Transform transformAC = new Transform(transformA);
			
			Transform transformAMInv = null;
			
			if(transformAM != null) {
				transformAMInv = new Transform(transformAM);
				
				// odwraca macierz
				transformAMInv.invert();
				
				if(transformAMInv != null)
					transformAC.mul(transformAMInv);
			}

			if(link != null && link.isAligned()) {
				Transform p = new Transform();
				p.setIdentity();
				
				r.mul(new Transform(transformAC));
			} else {
				r.mul(new Transform(transformAC));
			}
			
			if(transformAM != null)
				r.mul(new Transform(transformAM));
		}
		
		// mnoży macierz przesunięcia
		if(link != null && link.isOffsetEnabled() && tblc3 != null)
			r.mul(new Transform(tblc3));	
		
		if(link != null && link.isOffsetEnabled() == false) {
			if(transformAM != null) {
				Transform transformAC3 = new Transform(transformAM);
				
				transformAC3.invert();
				
				r.mul(transformAC3);
			}		
			
			if(baseTransform != null) {
				Transform baseTransformInv = new Transform(baseTransform);			
				
				baseTransformInv.invert();
				
				r.mul(baseTransformInv);
			}
		}
		
		if(link == null || (link != null && link.isOffsetEnabled() == false)) {
			// pobiera macierz z zapamiętanych właściwości
			Matrix4 pm = resolveMatrix(transformCache, resource);
			
			if(pm != null) {
				Transform pmc = new Transform(pm);				
				
				r.mul(pmc);
			}
		}
		
		// dodaje własną transformację
		if(transformB != null) {
			Transform transformBC = new Transform();
			transformBC.setIdentity();
			
			if(link != null && link.isAligned()) {
				Matrix4 p = TimeFormat.computeTransform(link.getStartPoint(), link.getEndPoint(), new Vector32(0, 0, 1), new Vector32(0, 1, 0), link.getAngle(), parent.getSchedule().getOrigin(), link.isAbsolute());
			
				if(lagTransform != null && link.isAbsolute() == false)
					transformBC.mul(lagTransform);
	
				transformBC.mul(new Transform(p));
			} else
				transformBC.mul(transformB);
			
			if(link == null || (link != null && link.isAbsolute() == false)) {
				if(dependencyTransform != null) {
					Transform transformDC = new Transform(dependencyTransform);		
					
					transformDC.invert();
					
					transformBC.mul(transformDC);
				}
			}
			
			if(link != null && link.isOffsetEnabled() && tblc != null)
				transformBC.mul(new Transform(tblc));
			
			r.mul(new Transform(transformBC));
		}		
		
		return r;
	}
	
	private boolean interpolateCurve(long time) {
		// jeśli funkcja włączona
		if(curvePoints != null && curveEnabled) {
			// rozmiar sekwencji
			int size = curvePoints.size();
			
			// pobiera bazę
			Bond base = (Bond)getAncestor();
			
			// jeśli null
			if(base == null || base.getStart() == null)
				return false;
			
			// pobiera czas bazy
			long baseTime = base.getStart().getTimeInMillis();
	
			// oblicza różnicę w jednostkach czasowych
			double tu = (time - baseTime) / 10.0;
			
			// oblicza pozycje
			int a = (int)tu;
			int b = a + 1;
			
			// oblicza stosunek
			double s = tu - a;
			
			if(a < 0) {
				a = b = 0;
				s = 0;
			}
			
			if(a >= size) {
				a = b = size - 1;
				s = 0;
			}
			
			if(b >= size)
				b = size - 1;

			// pobiera bieżące pozycje
			Matrix4 ac = curvePoints.get(a);
			Matrix4 bc = curvePoints.get(b);
			
			Transform ca = new Transform(ac);
			
			resource.applyRelativeTransform(ca, transformCache, true, true);
			
			return true;
		}
		
		return false;
	}
	
	@Deprecated
	public boolean renderAt(long time, long offset, DataOutputStream directCoords, boolean record) {
		// jeśli czynnosc nie posiada zasobu lub schedulu
		if(schedule == null || resource == null)
			return false;
			
		// obsługa krzywej
		if(record && curveEnabled)
			return interpolateCurve(offset);
		
		// aktualizuje widoczność na bazie czasu
		updateVisibility(offset);
		
		// oblicza transformację
		Matrix4 m = computeWorldMatrix(offset);
		
		if(directCoords != null || record) {
			AppLog.log.error(strings[33]);
			
			// macierz do zapisu
			Matrix4 out = m != null ? m : resource.getMatrix();
				
			if(directCoords != null)
				MatrixFactory.write(out, directCoords, strings[9], "");
			
			// dodaje macierz do krzywej
			if(record)			
				addCurvePoint(out);
		}
		
		return true;
	}
	
	/**
	 * Aktualizuje macierz przesunięcia czynności
	 * @param time pozycja docelowa w milisekundach
	 * @return macierz 
	 */	
	public Matrix4 computeWorldMatrix(long time) {
		// oblicza transformację
		Transform m = computeMainTransform(time, flags);
		
		// macierz wynikowa
		Matrix4 r = null;
		
		if(link != null && link.isOffsetEnabled())
			r = resource.applyRelativeTransform(m, transformCache, true, true);	
		else {
			if(resource instanceof Layer) {
				TransformApplier.applyToLayer((Layer)resource, m, false);
			} else {			
				r = resource.applyTransform(MatrixFactory.compose(worldMatrix, m), properties, false, true, true);	
			}
		}
		
		return r;
	}
	
	private boolean checkConstraints(long time) {
		// flaga rezultatu
		boolean r = false;
		
		// dla wszystkich warunków
		for(Constraint cond : conditions) {
			r = cond.isActive(time);
			
			if(r)
				break;
		}
		
		// rezultat jest odwracany
		return !r;
	}
	
	// aktualizuje widoczność obiektów
	private void updateVisibility(long time) {
		// jeśli zasób nie jest obsługiwany
		if((resource instanceof ConditionalResource) == false)
			return;

		// sprawdza warunki
		boolean state = checkConstraints(time);

		// jeśli stan zasobu jest różny od zapamiętanego
		if(visible == !state) {
			ConditionalResource ra = (ConditionalResource)resource;
			
			// ustala widoczność
			ra.setVisible(state, true);
			
			visible = state;
		}
	}
	
	@Deprecated
	public boolean updateLink(long time, long time2) {
		// jeśli nie ma linków
		if(links.size() == 0) {
			// jeśli ma rodzica
			if(parent != null) {
				parent.getChildren().remove(this);
				
				parent = null;
				
				// czyści link
				setLink((Link)null);
			}
			
			return false;
		}

		// sprawdza czy link jest nadal aktualny
		if(link != null && link.isActive(time2))
			return true;

		if(link != null) {
			dependencyTransform = computeTransform(time2, flags);			
			
			// pobiera aktualne właściwości zasobu
			transformCache = getResource().getProperties();
		}
		
		for(Link l : links) {
			// jeśli link jest aktualny
			if(l.isActive(time2)) {
				// kod pomocniczy do debugowania
				if(name.equals(strings[8])) {
					System.out.println("");
				}
				
				if(parent != null) {
					parent.getChildren().remove(this);
				}				
				
				// ustala link
				setLink(l);
				
				// ustala rodzica
				parent = this.link.target;
				
				// odwrotność macierzy rodzica
				Matrix4 parentRM = resolveMatrix(parent.getProperties(), parent.getResource());
				Matrix4 parentRMI = new Matrix4(parentRM);
				parentRMI.invert();
				
				baseTransform = parent.computeMainTransform(time2, flags);
				baseTransform.mul(new Transform(parentRMI));				
				
				lagTransform = computeTransform(time2, flags);
				
				// dodaje do dzieci rodzica
				parent.getChildren().add(this);
				
				return true;
			}
		}		
		
		if(parent != null) {
			baseTransform = null;
			
			lagTransform = null;			
			
			dependencyTransform = computeTransform(time2, flags);			
			
			// pobiera aktualne właściwości zasobu
			transformCache = getResource().getProperties();
		}
		
		parent = null;
		
		setLink((Link)null);
		
		return false;
	}
	
	public void clearCurve() {
		curvePoints = null;
		curveEnabled = false;
	}
	
	private void addCurvePoint(Matrix4 transform) {
		// instancjuje listę punktów
		if(curvePoints == null)
			curvePoints = new ArrayList<Matrix4>();
		
		// dodaje punkt
		curvePoints.add(transform);
	}
	
	public void enableCurve() {
		curveEnabled = true;
	}
	
	public void configure(long duration, String itemName, ItemGroup2 schedule, ChangeEvent2 resource, @NotNull PropertyMap properties, Transform worldTransform, List<Schedule> items) {
		setName(itemName);
		
		// czynność referuje zasób
		setResource(resource);
		
		// czynność referuje schedul
		setSchedule(schedule);
		
		// ustawia offset
		setOffset(duration);
		
		// ustawia właściwości
		this.properties = properties;
		
		// ustawia macierz transformacji
		worldMatrix = worldTransform != null ? new Matrix4(worldTransform) : MatrixFactory.identity();
				
		// weryfikuje relacje dzieci
		if(CollectionUtils.isEmpty((Collection)items) == false) {
			// dla wszystkich istniejących dzieci
			for(ChartItem child : getChildrenItems()) {
				// jeśli na nowej liście nie ma tego dziecka
				if(items.contains(child) == false) {
					child.removeOwner(this);
					
					removeItem(child);
				}
			}
			
			// dla wszystkich dzieci nowej listy
			for(Schedule child : items) {
				// jeśli nie istnieje obecnie
				if(getChildrenItems().contains(child) == false) {
					addItem(child);
					
					child.addOwner(this);
				}
			}			
			
			// aktualizuje czas
			recalculate();
		}
	}
	
	/**
	 * Stosuje transformację wybraną trybem
	 */	
	public void applyTransformMode(@NotNull String mode) {
		// jeśli nie ma zasobu
		if(resource == null)
			return;
		
		Transform transform = null;
		
		// dekoduje rodzaj operacji
		String m = mode.toLowerCase();
		if(m.equals(strings[52])) {
			transform = MatrixFactory.compose();
		} else if(m.equals(strings[21])) {
			transform = getWorldTransform();
		} else {
			return;
		}
		
		// wykonuje transformację
		applyTransform(resource, transform, properties);
	}

	public static void applyTransform(ChangeEvent2 resource, Transform transform, PropertyMap properties) {
		// jeśli nie ma zasobu
		if(resource == null)
			return;
		
		if(resource instanceof Group) {
			Group rd = (Group)resource;
			
			// jeśli jest ukryty
			if(rd.isHidden())
				// wyświetla
				rd.show();
			
			Transform resourceTransform = MatrixFactory.compose(rd.getLocalMatrix());						
			
			TransformApplier.applyToGroup(rd, MatrixFactory.multiply(new Transform[] {transform, resourceTransform}), true);
		} else {
			resource.applyTransform(transform, properties, false, true, true);
		}
	}
}
