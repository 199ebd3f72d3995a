/*
 * Holds one image's EXIF metadata as flat text, one private String per tag, each starting as the
 * empty string. Other code fills an instance through the setters and reads values back through
 * getters named after the tag alone, with no get prefix. No method here parses, validates or links
 * one value to another, so every rule about format or consistency lives with the code that fills
 * and reads the entity. An empty string can mean the tag was never set or was set to empty.
 * toString renders all fields in declaration order.
 */
package Galvilio.Dext5.Common.Exif;

/**
 * Mutable container with no constructor of its own, so the implicit no-argument constructor yields
 * an instance whose every field is the empty string. It overrides neither equals nor hashCode, so
 * two instances holding identical tag text still compare unequal and hash by identity; code that
 * deduplicates or keys maps by metadata must compare getter results itself. Nothing is
 * synchronized, so an instance filled on one thread and read on another depends on the caller to
 * publish it.
 */
public class ExifEntity {

	/**
	 * Each field starts as the empty string rather than null, so a getter called before its setter
	 * returns an empty string and callers can test isEmpty() without a null check. That holds only
	 * until a setter is handed null, because the setters store their argument unchecked.
	 */
	private String ImageWidth = "";
	private String ImageHeight = "";
	/**
	 * The GPS tags are spread through the declarations rather than kept together: these two sit
	 * among the image-structure tags, the GPS numeric values come further down, and their
	 * reference letters and text fields further still. Code that copies every GPS value has to
	 * name each field rather than rely on position.
	 */
	private String GPSVersionID = "";
	private String GPSAltitudeRef = "";
	/**
	 * In EXIF, StripOffsets and StripByteCounts can hold several numbers, one per strip, but each
	 * is a single String here. A list of offsets must be joined into one text value by the caller
	 * and split again by whoever reads it, and nothing here fixes the separator.
	 */
	private String StripOffsets = "";
	private String RowsPerStrip = "";
	private String StripByteCounts = "";
	/**
	 * PixelXDimension and PixelYDimension are stored apart from ImageWidth and ImageHeight. No
	 * method copies one pair into the other or checks that they agree, so a reader wanting the
	 * pixel size has to pick which pair to consult and fall back when one is empty.
	 */
	private String PixelXDimension = "";
	private String PixelYDimension = "";
	private String BitsPerSample = "";
	private String Compression = "";
	private String PhotometricInterpretation = "";
	/**
	 * Orientation is kept as raw text, so turning it into a rotation or flip is left to the
	 * reader. Because of the empty default, a caller parsing it with Integer.parseInt must handle
	 * the empty case first, since that call throws NumberFormatException on an empty string.
	 */
	private String Orientation = "";
	private String SamplesPerPixel = "";
	private String PlanarConfiguration = "";
	private String YCbCrSubSampling = "";
	private String YCbCrPositioning = "";
	private String ResolutionUnit = "";
	private String TransferFunction = "";
	private String ColorSpace = "";
	private String ExposureProgram = "";
	private String ISOSpeedRatings = "";
	private String MeteringMode = "";
	private String LightSource = "";
	private String Flash = "";
	private String SubjectArea = "";
	private String FocalPlaneResolutionUnit = "";
	private String SubjectLocation = "";
	private String SensingMethod = "";
	private String CustomRendered = "";
	private String ExposureMode = "";
	private String WhiteBalance = "";
	private String FocalLengthIn35mmFilm = "";
	private String SceneCaptureType = "";
	private String Contrast = "";
	private String Saturation = "";
	private String Sharpness = "";
	private String SubjectDistanceRange = "";
	private String GPSDifferential = "";
	/**
	 * ShutterSpeedValue, BrightnessValue and ExposureBiasValue are signed quantities in EXIF. If
	 * the filler writes an exposure bias as -1/3, a parser reading it back must accept both the
	 * leading minus sign and the slash.
	 */
	private String ShutterSpeedValue = "";
	private String BrightnessValue = "";
	private String ExposureBiasValue = "";
	/**
	 * In EXIF these two give an offset and a byte length that only make sense together. Being
	 * separate Strings, either can be set without the other, so code using them should check that
	 * both are non-empty before parsing either.
	 */
	private String JPEGInterchangeFormat = "";
	private String JPEGInterchangeFormatLength = "";
	/**
	 * Tags such as XResolution, FNumber and FocalLength are rational numbers in EXIF, yet each is
	 * held as text. Precision and format depend entirely on how the filler renders them: a value
	 * stored as "72/1" and one stored as "72.0" read back as different strings, and comparing them
	 * needs parsing first.
	 */
	private String XResolution = "";
	private String YResolution = "";
	private String WhitePoint = "";
	private String PrimaryChromaticities = "";
	private String YCbCrCoefficients = "";
	private String ReferenceBlackWhite = "";
	private String CompressedBitsPerPixel = "";
	/**
	 * ExposureTime is a duration in seconds, usually a fraction. A string such as "1/250" cannot
	 * go through Double.parseDouble, which throws NumberFormatException on the slash, so a reader
	 * splits it into numerator and denominator first: 1 divided by 250 gives 0.004 seconds.
	 */
	private String ExposureTime = "";
	private String FNumber = "";
	private String ApertureValue = "";
	private String MaxApertureValue = "";
	private String SubjectDistance = "";
	private String FocalLength = "";
	private String FlashEnergy = "";
	private String FocalPlaneXResolution = "";
	private String FocalPlaneYResolution = "";
	private String ExposureIndex = "";
	private String DigitalZoomRatio = "";
	private String GainControl = "";
	/**
	 * In EXIF a latitude or longitude is three rationals for degrees, minutes and seconds, all
	 * packed into this one String. The hemisphere is stored separately in GPSLatitudeRef or
	 * GPSLongitudeRef further down. Turning the value into a signed decimal needs both fields: 37,
	 * 30, 0 with reference S gives 37 + 30/60 = 37.5, then -37.5.
	 */
	private String GPSLatitude = "";
	private String GPSLongitude = "";
	/**
	 * GPSAltitude holds only the magnitude. Whether it lies above or below sea level is held in
	 * GPSAltitudeRef near the top of the field list, so a reader needs both.
	 */
	private String GPSAltitude = "";
	private String GPSTimeStamp = "";
	private String GPSDOP = "";
	private String GPSSpeed = "";
	private String GPSTrack = "";
	private String GPSImgDirection = "";
	private String GPSDestLatitude = "";
	private String GPSDestLongitude = "";
	private String GPSDestBearing = "";
	private String GPSDestDistance = "";
	/**
	 * The tags from DateTime to GPSDateStamp are plain text in EXIF, so storing them as String
	 * keeps them intact. EXIF date-times use the form yyyy:MM:dd HH:mm:ss, with colons in the
	 * date. A java.time parser must therefore be given that pattern explicitly, because the ISO
	 * default expects dashes and a T.
	 */
	private String DateTime = "";
	private String ImageDescription = "";
	private String Make = "";
	private String Model = "";
	private String Software = "";
	private String Artist = "";
	private String Copyright = "";
	private String RelatedSoundFile = "";
	/**
	 * DateTimeOriginal carries whole seconds only. Any fraction is in SubSecTimeOriginal a few
	 * fields below, so a full timestamp combines the two. With seconds of 05 and a
	 * SubSecTimeOriginal of "25", the capture instant is 5.25 seconds past the minute.
	 */
	private String DateTimeOriginal = "";
	private String DateTimeDigitized = "";
	private String SubSecTime = "";
	private String SubSecTimeOriginal = "";
	private String SubSecTimeDigitized = "";
	private String ImageUniqueID = "";
	private String SpectralSensitivity = "";
	/**
	 * These Ref fields hold the letters that give meaning to the numeric GPS fields above: N or S
	 * for GPSLatitudeRef, and E or W for GPSLongitudeRef. While a Ref field is still the empty
	 * default, no hemisphere or unit is known, and a reader must decide for itself how to treat
	 * the matching value.
	 */
	private String GPSLatitudeRef = "";
	private String GPSLongitudeRef = "";
	private String GPSSatellites = "";
	private String GPSStatus = "";
	private String GPSMeasureMode = "";
	private String GPSSpeedRef = "";
	private String GPSTrackRef = "";
	private String GPSImgDirectionRef = "";
	private String GPSMapDatum = "";
	private String GPSDestLatitudeRef = "";
	private String GPSDestLongitudeRef = "";
	private String GPSDestBearingRef = "";
	private String GPSDestDistanceRef = "";
	/**
	 * GPSDateStamp holds the date, while GPSTimeStamp, declared among the numeric fields above,
	 * holds the time of day. Together they give the time of the GPS fix, separate from DateTime,
	 * which carries no time zone.
	 */
	private String GPSDateStamp = "";
	/**
	 * The tags from OECF to GPSAreaInformation have undefined or binary type in EXIF, yet each is
	 * a String here. Whoever fills them picks the representation, for instance raw characters,
	 * hexadecimal or a decoded description, and readers must match that choice because this class
	 * records none.
	 */
	private String OECF = "";
	private String SpatialFrequencyResponse = "";
	private String FileSource = "";
	private String SceneType = "";
	private String CFAPattern = "";
	private String DeviceSettingDescription = "";
	private String ExifVersion = "";
	private String FlashpixVersion = "";
	private String ComponentsConfiguration = "";
	/**
	 * MakerNote has a vendor-specific layout, and UserComment starts with an eight-byte
	 * character-code prefix before its text. Both can carry non-printable content, and toString
	 * prints them verbatim, so its output may contain control characters or very long text.
	 */
	private String MakerNote = "";
	private String UserComment = "";
	private String GPSProcessingMethod = "";
	private String GPSAreaInformation = "";

	/**
	 * Getters take the tag's own name, for example ImageWidth() rather than getImageWidth().
	 * java.beans introspection, which finds read properties by the get or is prefix, therefore
	 * sees each field as write-only through its setter. Each getter returns the stored reference
	 * directly; Strings are immutable, so callers cannot alter the entity through it.
	 */
	public String ImageWidth() {
		return ImageWidth;
	}

	/**
	 * Each setter stores its argument as given, with no trimming, null check or format check, and
	 * the last call wins. Passing null replaces the empty default; after that the matching getter
	 * returns null and toString prints the word null for that tag.
	 */
	public void setImageWidth(String ImageWidth) {
		this.ImageWidth = ImageWidth;
	}

	public String ImageHeight() {
		return ImageHeight;
	}

	public void setImageHeight(String ImageHeight) {
		this.ImageHeight = ImageHeight;
	}

	public String GPSVersionID() {
		return GPSVersionID;
	}

	public void setGPSVersionID(String GPSVersionID) {
		this.GPSVersionID = GPSVersionID;
	}

	public String GPSAltitudeRef() {
		return GPSAltitudeRef;
	}

	public void setGPSAltitudeRef(String GPSAltitudeRef) {
		this.GPSAltitudeRef = GPSAltitudeRef;
	}

	public String StripOffsets() {
		return StripOffsets;
	}

	public void setStripOffsets(String StripOffsets) {
		this.StripOffsets = StripOffsets;
	}

	public String RowsPerStrip() {
		return RowsPerStrip;
	}

	public void setRowsPerStrip(String RowsPerStrip) {
		this.RowsPerStrip = RowsPerStrip;
	}

	public String StripByteCounts() {
		return StripByteCounts;
	}

	public void setStripByteCounts(String StripByteCounts) {
		this.StripByteCounts = StripByteCounts;
	}

	public String PixelXDimension() {
		return PixelXDimension;
	}

	public void setPixelXDimension(String PixelXDimension) {
		this.PixelXDimension = PixelXDimension;
	}

	public String PixelYDimension() {
		return PixelYDimension;
	}

	public void setPixelYDimension(String PixelYDimension) {
		this.PixelYDimension = PixelYDimension;
	}

	public String BitsPerSample() {
		return BitsPerSample;
	}

	public void setBitsPerSample(String BitsPerSample) {
		this.BitsPerSample = BitsPerSample;
	}

	public String Compression() {
		return Compression;
	}

	public void setCompression(String Compression) {
		this.Compression = Compression;
	}

	public String PhotometricInterpretation() {
		return PhotometricInterpretation;
	}

	public void setPhotometricInterpretation(String PhotometricInterpretation) {
		this.PhotometricInterpretation = PhotometricInterpretation;
	}

	public String Orientation() {
		return Orientation;
	}

	public void setOrientation(String Orientation) {
		this.Orientation = Orientation;
	}

	public String SamplesPerPixel() {
		return SamplesPerPixel;
	}

	public void setSamplesPerPixel(String SamplesPerPixel) {
		this.SamplesPerPixel = SamplesPerPixel;
	}

	public String PlanarConfiguration() {
		return PlanarConfiguration;
	}

	public void setPlanarConfiguration(String PlanarConfiguration) {
		this.PlanarConfiguration = PlanarConfiguration;
	}

	public String YCbCrSubSampling() {
		return YCbCrSubSampling;
	}

	public void setYCbCrSubSampling(String YCbCrSubSampling) {
		this.YCbCrSubSampling = YCbCrSubSampling;
	}

	public String YCbCrPositioning() {
		return YCbCrPositioning;
	}

	public void setYCbCrPositioning(String YCbCrPositioning) {
		this.YCbCrPositioning = YCbCrPositioning;
	}

	public String ResolutionUnit() {
		return ResolutionUnit;
	}

	public void setResolutionUnit(String ResolutionUnit) {
		this.ResolutionUnit = ResolutionUnit;
	}

	public String TransferFunction() {
		return TransferFunction;
	}

	public void setTransferFunction(String TransferFunction) {
		this.TransferFunction = TransferFunction;
	}

	public String ColorSpace() {
		return ColorSpace;
	}

	public void setColorSpace(String ColorSpace) {
		this.ColorSpace = ColorSpace;
	}

	public String ExposureProgram() {
		return ExposureProgram;
	}

	public void setExposureProgram(String ExposureProgram) {
		this.ExposureProgram = ExposureProgram;
	}

	public String ISOSpeedRatings() {
		return ISOSpeedRatings;
	}

	public void setISOSpeedRatings(String ISOSpeedRatings) {
		this.ISOSpeedRatings = ISOSpeedRatings;
	}

	public String MeteringMode() {
		return MeteringMode;
	}

	public void setMeteringMode(String MeteringMode) {
		this.MeteringMode = MeteringMode;
	}

	public String LightSource() {
		return LightSource;
	}

	public void setLightSource(String LightSource) {
		this.LightSource = LightSource;
	}

	public String Flash() {
		return Flash;
	}

	public void setFlash(String Flash) {
		this.Flash = Flash;
	}

	public String SubjectArea() {
		return SubjectArea;
	}

	public void setSubjectArea(String SubjectArea) {
		this.SubjectArea = SubjectArea;
	}

	public String FocalPlaneResolutionUnit() {
		return FocalPlaneResolutionUnit;
	}

	public void setFocalPlaneResolutionUnit(String FocalPlaneResolutionUnit) {
		this.FocalPlaneResolutionUnit = FocalPlaneResolutionUnit;
	}

	public String SubjectLocation() {
		return SubjectLocation;
	}

	public void setSubjectLocation(String SubjectLocation) {
		this.SubjectLocation = SubjectLocation;
	}

	public String SensingMethod() {
		return SensingMethod;
	}

	public void setSensingMethod(String SensingMethod) {
		this.SensingMethod = SensingMethod;
	}

	public String CustomRendered() {
		return CustomRendered;
	}

	public void setCustomRendered(String CustomRendered) {
		this.CustomRendered = CustomRendered;
	}

	public String ExposureMode() {
		return ExposureMode;
	}

	public void setExposureMode(String ExposureMode) {
		this.ExposureMode = ExposureMode;
	}

	public String WhiteBalance() {
		return WhiteBalance;
	}

	public void setWhiteBalance(String WhiteBalance) {
		this.WhiteBalance = WhiteBalance;
	}

	public String FocalLengthIn35mmFilm() {
		return FocalLengthIn35mmFilm;
	}

	public void setFocalLengthIn35mmFilm(String FocalLengthIn35mmFilm) {
		this.FocalLengthIn35mmFilm = FocalLengthIn35mmFilm;
	}

	public String SceneCaptureType() {
		return SceneCaptureType;
	}

	public void setSceneCaptureType(String SceneCaptureType) {
		this.SceneCaptureType = SceneCaptureType;
	}

	public String Contrast() {
		return Contrast;
	}

	public void setContrast(String Contrast) {
		this.Contrast = Contrast;
	}

	public String Saturation() {
		return Saturation;
	}

	public void setSaturation(String Saturation) {
		this.Saturation = Saturation;
	}

	public String Sharpness() {
		return Sharpness;
	}

	public void setSharpness(String Sharpness) {
		this.Sharpness = Sharpness;
	}

	public String SubjectDistanceRange() {
		return SubjectDistanceRange;
	}

	public void setSubjectDistanceRange(String SubjectDistanceRange) {
		this.SubjectDistanceRange = SubjectDistanceRange;
	}

	public String GPSDifferential() {
		return GPSDifferential;
	}

	public void setGPSDifferential(String GPSDifferential) {
		this.GPSDifferential = GPSDifferential;
	}

	public String ShutterSpeedValue() {
		return ShutterSpeedValue;
	}

	public void setShutterSpeedValue(String ShutterSpeedValue) {
		this.ShutterSpeedValue = ShutterSpeedValue;
	}

	public String BrightnessValue() {
		return BrightnessValue;
	}

	public void setBrightnessValue(String BrightnessValue) {
		this.BrightnessValue = BrightnessValue;
	}

	public String ExposureBiasValue() {
		return ExposureBiasValue;
	}

	public void setExposureBiasValue(String ExposureBiasValue) {
		this.ExposureBiasValue = ExposureBiasValue;
	}

	public String JPEGInterchangeFormat() {
		return JPEGInterchangeFormat;
	}

	public void setJPEGInterchangeFormat(String JPEGInterchangeFormat) {
		this.JPEGInterchangeFormat = JPEGInterchangeFormat;
	}

	public String JPEGInterchangeFormatLength() {
		return JPEGInterchangeFormatLength;
	}

	public void setJPEGInterchangeFormatLength(
			String JPEGInterchangeFormatLength) {
		this.JPEGInterchangeFormatLength = JPEGInterchangeFormatLength;
	}

	public String XResolution() {
		return XResolution;
	}

	public void setXResolution(String XResolution) {
		this.XResolution = XResolution;
	}

	public String YResolution() {
		return YResolution;
	}

	public void setYResolution(String YResolution) {
		this.YResolution = YResolution;
	}

	public String WhitePoint() {
		return WhitePoint;
	}

	public void setWhitePoint(String WhitePoint) {
		this.WhitePoint = WhitePoint;
	}

	public String PrimaryChromaticities() {
		return PrimaryChromaticities;
	}

	public void setPrimaryChromaticities(String PrimaryChromaticities) {
		this.PrimaryChromaticities = PrimaryChromaticities;
	}

	public String YCbCrCoefficients() {
		return YCbCrCoefficients;
	}

	public void setYCbCrCoefficients(String YCbCrCoefficients) {
		this.YCbCrCoefficients = YCbCrCoefficients;
	}

	public String ReferenceBlackWhite() {
		return ReferenceBlackWhite;
	}

	public void setReferenceBlackWhite(String ReferenceBlackWhite) {
		this.ReferenceBlackWhite = ReferenceBlackWhite;
	}

	public String CompressedBitsPerPixel() {
		return CompressedBitsPerPixel;
	}

	public void setCompressedBitsPerPixel(String CompressedBitsPerPixel) {
		this.CompressedBitsPerPixel = CompressedBitsPerPixel;
	}

	public String ExposureTime() {
		return ExposureTime;
	}

	public void setExposureTime(String ExposureTime) {
		this.ExposureTime = ExposureTime;
	}

	public String FNumber() {
		return FNumber;
	}

	public void setFNumber(String FNumber) {
		this.FNumber = FNumber;
	}

	public String ApertureValue() {
		return ApertureValue;
	}

	public void setApertureValue(String ApertureValue) {
		this.ApertureValue = ApertureValue;
	}

	public String MaxApertureValue() {
		return MaxApertureValue;
	}

	public void setMaxApertureValue(String MaxApertureValue) {
		this.MaxApertureValue = MaxApertureValue;
	}

	public String SubjectDistance() {
		return SubjectDistance;
	}

	public void setSubjectDistance(String SubjectDistance) {
		this.SubjectDistance = SubjectDistance;
	}

	public String FocalLength() {
		return FocalLength;
	}

	public void setFocalLength(String FocalLength) {
		this.FocalLength = FocalLength;
	}

	public String FlashEnergy() {
		return FlashEnergy;
	}

	public void setFlashEnergy(String FlashEnergy) {
		this.FlashEnergy = FlashEnergy;
	}

	public String FocalPlaneXResolution() {
		return FocalPlaneXResolution;
	}

	public void setFocalPlaneXResolution(String FocalPlaneXResolution) {
		this.FocalPlaneXResolution = FocalPlaneXResolution;
	}

	public String FocalPlaneYResolution() {
		return FocalPlaneYResolution;
	}

	public void setFocalPlaneYResolution(String FocalPlaneYResolution) {
		this.FocalPlaneYResolution = FocalPlaneYResolution;
	}

	public String ExposureIndex() {
		return ExposureIndex;
	}

	public void setExposureIndex(String ExposureIndex) {
		this.ExposureIndex = ExposureIndex;
	}

	public String DigitalZoomRatio() {
		return DigitalZoomRatio;
	}

	public void setDigitalZoomRatio(String DigitalZoomRatio) {
		this.DigitalZoomRatio = DigitalZoomRatio;
	}

	public String GainControl() {
		return GainControl;
	}

	public void setGainControl(String GainControl) {
		this.GainControl = GainControl;
	}

	public String GPSLatitude() {
		return GPSLatitude;
	}

	public void setGPSLatitude(String GPSLatitude) {
		this.GPSLatitude = GPSLatitude;
	}

	public String GPSLongitude() {
		return GPSLongitude;
	}

	public void setGPSLongitude(String GPSLongitude) {
		this.GPSLongitude = GPSLongitude;
	}

	public String GPSAltitude() {
		return GPSAltitude;
	}

	public void setGPSAltitude(String GPSAltitude) {
		this.GPSAltitude = GPSAltitude;
	}

	public String GPSTimeStamp() {
		return GPSTimeStamp;
	}

	public void setGPSTimeStamp(String GPSTimeStamp) {
		this.GPSTimeStamp = GPSTimeStamp;
	}

	public String GPSDOP() {
		return GPSDOP;
	}

	public void setGPSDOP(String GPSDOP) {
		this.GPSDOP = GPSDOP;
	}

	public String GPSSpeed() {
		return GPSSpeed;
	}

	public void setGPSSpeed(String GPSSpeed) {
		this.GPSSpeed = GPSSpeed;
	}

	public String GPSTrack() {
		return GPSTrack;
	}

	public void setGPSTrack(String GPSTrack) {
		this.GPSTrack = GPSTrack;
	}

	public String GPSImgDirection() {
		return GPSImgDirection;
	}

	public void setGPSImgDirection(String GPSImgDirection) {
		this.GPSImgDirection = GPSImgDirection;
	}

	public String GPSDestLatitude() {
		return GPSDestLatitude;
	}

	public void setGPSDestLatitude(String GPSDestLatitude) {
		this.GPSDestLatitude = GPSDestLatitude;
	}

	public String GPSDestLongitude() {
		return GPSDestLongitude;
	}

	public void setGPSDestLongitude(String GPSDestLongitude) {
		this.GPSDestLongitude = GPSDestLongitude;
	}

	public String GPSDestBearing() {
		return GPSDestBearing;
	}

	public void setGPSDestBearing(String GPSDestBearing) {
		this.GPSDestBearing = GPSDestBearing;
	}

	public String GPSDestDistance() {
		return GPSDestDistance;
	}

	public void setGPSDestDistance(String GPSDestDistance) {
		this.GPSDestDistance = GPSDestDistance;
	}

	public String DateTime() {
		return DateTime;
	}

	public void setDateTime(String DateTime) {
		this.DateTime = DateTime;
	}

	public String ImageDescription() {
		return ImageDescription;
	}

	public void setImageDescription(String ImageDescription) {
		this.ImageDescription = ImageDescription;
	}

	/**
	 * Make and Model come back exactly as stored. EXIF text is often padded with trailing spaces
	 * or ended by a NUL character, so matching against a known camera name may need trimming
	 * unless the filler already removed the padding.
	 */
	public String Make() {
		return Make;
	}

	public void setMake(String Make) {
		this.Make = Make;
	}

	public String Model() {
		return Model;
	}

	public void setModel(String Model) {
		this.Model = Model;
	}

	public String Software() {
		return Software;
	}

	public void setSoftware(String Software) {
		this.Software = Software;
	}

	public String Artist() {
		return Artist;
	}

	public void setArtist(String Artist) {
		this.Artist = Artist;
	}

	public String Copyright() {
		return Copyright;
	}

	public void setCopyright(String Copyright) {
		this.Copyright = Copyright;
	}

	public String RelatedSoundFile() {
		return RelatedSoundFile;
	}

	public void setRelatedSoundFile(String RelatedSoundFile) {
		this.RelatedSoundFile = RelatedSoundFile;
	}

	public String DateTimeOriginal() {
		return DateTimeOriginal;
	}

	public void setDateTimeOriginal(String DateTimeOriginal) {
		this.DateTimeOriginal = DateTimeOriginal;
	}

	public String DateTimeDigitized() {
		return DateTimeDigitized;
	}

	public void setDateTimeDigitized(String DateTimeDigitized) {
		this.DateTimeDigitized = DateTimeDigitized;
	}

	public String SubSecTime() {
		return SubSecTime;
	}

	public void setSubSecTime(String SubSecTime) {
		this.SubSecTime = SubSecTime;
	}

	public String SubSecTimeOriginal() {
		return SubSecTimeOriginal;
	}

	public void setSubSecTimeOriginal(String SubSecTimeOriginal) {
		this.SubSecTimeOriginal = SubSecTimeOriginal;
	}

	public String SubSecTimeDigitized() {
		return SubSecTimeDigitized;
	}

	public void setSubSecTimeDigitized(String SubSecTimeDigitized) {
		this.SubSecTimeDigitized = SubSecTimeDigitized;
	}

	public String ImageUniqueID() {
		return ImageUniqueID;
	}

	public void setImageUniqueID(String ImageUniqueID) {
		this.ImageUniqueID = ImageUniqueID;
	}

	public String SpectralSensitivity() {
		return SpectralSensitivity;
	}

	public void setSpectralSensitivity(String SpectralSensitivity) {
		this.SpectralSensitivity = SpectralSensitivity;
	}

	public String GPSLatitudeRef() {
		return GPSLatitudeRef;
	}

	public void setGPSLatitudeRef(String GPSLatitudeRef) {
		this.GPSLatitudeRef = GPSLatitudeRef;
	}

	public String GPSLongitudeRef() {
		return GPSLongitudeRef;
	}

	public void setGPSLongitudeRef(String GPSLongitudeRef) {
		this.GPSLongitudeRef = GPSLongitudeRef;
	}

	public String GPSSatellites() {
		return GPSSatellites;
	}

	public void setGPSSatellites(String GPSSatellites) {
		this.GPSSatellites = GPSSatellites;
	}

	public String GPSStatus() {
		return GPSStatus;
	}

	public void setGPSStatus(String GPSStatus) {
		this.GPSStatus = GPSStatus;
	}

	public String GPSMeasureMode() {
		return GPSMeasureMode;
	}

	public void setGPSMeasureMode(String GPSMeasureMode) {
		this.GPSMeasureMode = GPSMeasureMode;
	}

	public String GPSSpeedRef() {
		return GPSSpeedRef;
	}

	public void setGPSSpeedRef(String GPSSpeedRef) {
		this.GPSSpeedRef = GPSSpeedRef;
	}

	public String GPSTrackRef() {
		return GPSTrackRef;
	}

	public void setGPSTrackRef(String GPSTrackRef) {
		this.GPSTrackRef = GPSTrackRef;
	}

	public String GPSImgDirectionRef() {
		return GPSImgDirectionRef;
	}

	public void setGPSImgDirectionRef(String GPSImgDirectionRef) {
		this.GPSImgDirectionRef = GPSImgDirectionRef;
	}

	public String GPSMapDatum() {
		return GPSMapDatum;
	}

	public void setGPSMapDatum(String GPSMapDatum) {
		this.GPSMapDatum = GPSMapDatum;
	}

	public String GPSDestLatitudeRef() {
		return GPSDestLatitudeRef;
	}

	public void setGPSDestLatitudeRef(String GPSDestLatitudeRef) {
		this.GPSDestLatitudeRef = GPSDestLatitudeRef;
	}

	public String GPSDestLongitudeRef() {
		return GPSDestLongitudeRef;
	}

	public void setGPSDestLongitudeRef(String GPSDestLongitudeRef) {
		this.GPSDestLongitudeRef = GPSDestLongitudeRef;
	}

	public String GPSDestBearingRef() {
		return GPSDestBearingRef;
	}

	public void setGPSDestBearingRef(String GPSDestBearingRef) {
		this.GPSDestBearingRef = GPSDestBearingRef;
	}

	public String GPSDestDistanceRef() {
		return GPSDestDistanceRef;
	}

	public void setGPSDestDistanceRef(String GPSDestDistanceRef) {
		this.GPSDestDistanceRef = GPSDestDistanceRef;
	}

	public String GPSDateStamp() {
		return GPSDateStamp;
	}

	public void setGPSDateStamp(String GPSDateStamp) {
		this.GPSDateStamp = GPSDateStamp;
	}

	public String OECF() {
		return OECF;
	}

	public void setOECF(String OECF) {
		this.OECF = OECF;
	}

	public String SpatialFrequencyResponse() {
		return SpatialFrequencyResponse;
	}

	public void setSpatialFrequencyResponse(String SpatialFrequencyResponse) {
		this.SpatialFrequencyResponse = SpatialFrequencyResponse;
	}

	public String FileSource() {
		return FileSource;
	}

	public void setFileSource(String FileSource) {
		this.FileSource = FileSource;
	}

	public String SceneType() {
		return SceneType;
	}

	public void setSceneType(String SceneType) {
		this.SceneType = SceneType;
	}

	public String CFAPattern() {
		return CFAPattern;
	}

	public void setCFAPattern(String CFAPattern) {
		this.CFAPattern = CFAPattern;
	}

	public String DeviceSettingDescription() {
		return DeviceSettingDescription;
	}

	public void setDeviceSettingDescription(String DeviceSettingDescription) {
		this.DeviceSettingDescription = DeviceSettingDescription;
	}

	public String ExifVersion() {
		return ExifVersion;
	}

	public void setExifVersion(String ExifVersion) {
		this.ExifVersion = ExifVersion;
	}

	public String FlashpixVersion() {
		return FlashpixVersion;
	}

	public void setFlashpixVersion(String FlashpixVersion) {
		this.FlashpixVersion = FlashpixVersion;
	}

	public String ComponentsConfiguration() {
		return ComponentsConfiguration;
	}

	public void setComponentsConfiguration(String ComponentsConfiguration) {
		this.ComponentsConfiguration = ComponentsConfiguration;
	}

	public String MakerNote() {
		return MakerNote;
	}

	public void setMakerNote(String MakerNote) {
		this.MakerNote = MakerNote;
	}

	public String UserComment() {
		return UserComment;
	}

	public void setUserComment(String UserComment) {
		this.UserComment = UserComment;
	}

	public String GPSProcessingMethod() {
		return GPSProcessingMethod;
	}

	public void setGPSProcessingMethod(String GPSProcessingMethod) {
		this.GPSProcessingMethod = GPSProcessingMethod;
	}

	public String GPSAreaInformation() {
		return GPSAreaInformation;
	}

	public void setGPSAreaInformation(String GPSAreaInformation) {
		this.GPSAreaInformation = GPSAreaInformation;
	}

	/**
	 * Builds one line that names every field in declaration order as Name=value pairs, separated
	 * by a comma and a space and wrapped in square brackets after a fixed label. The label is a
	 * literal, not taken from getClass(), so a subclass prints the same prefix unless it overrides
	 * this method.
	 */
	@Override
	public String toString() {
		// With 117 fields the result is long even for a default instance, which prints only the
		// names followed by empty values, such as ImageWidth=, ImageHeight=. Values go in
		// unescaped, so a value containing a comma or closing bracket makes the line ambiguous to
		// split back into pairs, and a null value appears as null.
		return "ExifEntty [ImageWidth=" + ImageWidth + ", ImageHeight="
				+ ImageHeight + ", GPSVersionID=" + GPSVersionID
				+ ", GPSAltitudeRef=" + GPSAltitudeRef + ", StripOffsets="
				+ StripOffsets + ", RowsPerStrip=" + RowsPerStrip
				+ ", StripByteCounts=" + StripByteCounts + ", PixelXDimension="
				+ PixelXDimension + ", PixelYDimension=" + PixelYDimension
				+ ", BitsPerSample=" + BitsPerSample + ", Compression="
				+ Compression + ", PhotometricInterpretation="
				+ PhotometricInterpretation + ", Orientation=" + Orientation
				+ ", SamplesPerPixel=" + SamplesPerPixel
				+ ", PlanarConfiguration=" + PlanarConfiguration
				+ ", YCbCrSubSampling=" + YCbCrSubSampling
				+ ", YCbCrPositioning=" + YCbCrPositioning
				+ ", ResolutionUnit=" + ResolutionUnit + ", TransferFunction="
				+ TransferFunction + ", ColorSpace=" + ColorSpace
				+ ", ExposureProgram=" + ExposureProgram
				+ ", ISOSpeedRatings=" + ISOSpeedRatings + ", MeteringMode="
				+ MeteringMode + ", LightSource=" + LightSource + ", Flash="
				+ Flash + ", SubjectArea=" + SubjectArea
				+ ", FocalPlaneResolutionUnit=" + FocalPlaneResolutionUnit
				+ ", SubjectLocation=" + SubjectLocation + ", SensingMethod="
				+ SensingMethod + ", CustomRendered=" + CustomRendered
				+ ", ExposureMode=" + ExposureMode + ", WhiteBalance="
				+ WhiteBalance + ", FocalLengthIn35mmFilm="
				+ FocalLengthIn35mmFilm + ", SceneCaptureType="
				+ SceneCaptureType + ", Contrast=" + Contrast + ", Saturation="
				+ Saturation + ", Sharpness=" + Sharpness
				+ ", SubjectDistanceRange=" + SubjectDistanceRange
				+ ", GPSDifferential=" + GPSDifferential + ", ShutterSpeedValue="
				+ ShutterSpeedValue + ", BrightnessValue=" + BrightnessValue
				+ ", ExposureBiasValue=" + ExposureBiasValue
				+ ", JPEGInterchangeFormat=" + JPEGInterchangeFormat
				+ ", JPEGInterchangeFormatLength="
				+ JPEGInterchangeFormatLength + ", XResolution=" + XResolution
				+ ", YResolution=" + YResolution + ", WhitePoint=" + WhitePoint
				+ ", PrimaryChromaticities=" + PrimaryChromaticities
				+ ", YCbCrCoefficients=" + YCbCrCoefficients
				+ ", ReferenceBlackWhite=" + ReferenceBlackWhite
				+ ", CompressedBitsPerPixel=" + CompressedBitsPerPixel
				+ ", ExposureTime=" + ExposureTime + ", FNumber=" + FNumber
				+ ", ApertureValue=" + ApertureValue + ", MaxApertureValue="
				+ MaxApertureValue + ", SubjectDistance=" + SubjectDistance
				+ ", FocalLength=" + FocalLength + ", FlashEnergy="
				+ FlashEnergy + ", FocalPlaneXResolution="
				+ FocalPlaneXResolution + ", FocalPlaneYResolution="
				+ FocalPlaneYResolution + ", ExposureIndex=" + ExposureIndex
				+ ", DigitalZoomRatio=" + DigitalZoomRatio + ", GainControl="
				+ GainControl + ", GPSLatitude=" + GPSLatitude
				+ ", GPSLongitude=" + GPSLongitude + ", GPSAltitude="
				+ GPSAltitude + ", GPSTimeStamp=" + GPSTimeStamp + ", GPSDOP="
				+ GPSDOP + ", GPSSpeed=" + GPSSpeed + ", GPSTrack=" + GPSTrack
				+ ", GPSImgDirection=" + GPSImgDirection + ", GPSDestLatitude="
				+ GPSDestLatitude + ", GPSDestLongitude=" + GPSDestLongitude
				+ ", GPSDestBearing=" + GPSDestBearing + ", GPSDestDistance="
				+ GPSDestDistance + ", DateTime=" + DateTime
				+ ", ImageDescription=" + ImageDescription + ", Make=" + Make
				+ ", Model=" + Model + ", Software=" + Software + ", Artist="
				+ Artist + ", Copyright=" + Copyright + ", RelatedSoundFile="
				+ RelatedSoundFile + ", DateTimeOriginal=" + DateTimeOriginal
				+ ", DateTimeDigitized=" + DateTimeDigitized + ", SubSecTime="
				+ SubSecTime + ", SubSecTimeOriginal=" + SubSecTimeOriginal
				+ ", SubSecTimeDigitized=" + SubSecTimeDigitized
				+ ", ImageUniqueID=" + ImageUniqueID + ", SpectralSensitivity="
				+ SpectralSensitivity + ", GPSLatitudeRef=" + GPSLatitudeRef
				+ ", GPSLongitudeRef=" + GPSLongitudeRef + ", GPSSatellites="
				+ GPSSatellites + ", GPSStatus=" + GPSStatus
				+ ", GPSMeasureMode=" + GPSMeasureMode + ", GPSSpeedRef="
				+ GPSSpeedRef + ", GPSTrackRef=" + GPSTrackRef
				+ ", GPSImgDirectionRef=" + GPSImgDirectionRef
				+ ", GPSMapDatum=" + GPSMapDatum + ", GPSDestLatitudeRef="
				+ GPSDestLatitudeRef + ", GPSDestLongitudeRef="
				+ GPSDestLongitudeRef + ", GPSDestBearingRef="
				+ GPSDestBearingRef + ", GPSDestDistanceRef="
				+ GPSDestDistanceRef + ", GPSDateStamp=" + GPSDateStamp
				+ ", OECF=" + OECF + ", SpatialFrequencyResponse="
				+ SpatialFrequencyResponse + ", FileSource=" + FileSource
				+ ", SceneType=" + SceneType + ", CFAPattern=" + CFAPattern
				+ ", DeviceSettingDescription=" + DeviceSettingDescription
				+ ", ExifVersion=" + ExifVersion + ", FlashpixVersion="
				+ FlashpixVersion + ", ComponentsConfiguration="
				+ ComponentsConfiguration + ", MakerNote=" + MakerNote
				+ ", UserComment=" + UserComment + ", GPSProcessingMethod="
				+ GPSProcessingMethod + ", GPSAreaInformation="
				+ GPSAreaInformation + "]";
	}
}
