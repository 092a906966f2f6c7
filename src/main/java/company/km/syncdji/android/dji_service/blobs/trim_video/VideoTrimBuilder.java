package company.km.syncdji.android.dji_service.blobs.trim_video;

import org.apache.commons.io.FilenameUtils;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import company.km.syncdji.android.data_access_layer.EntityBlob;
import company.km.syncdji.android.data_access_layer.GsonUtil;
import company.km.syncdji.android.data_access_layer.OperationTrimSettings;
import company.km.syncdji.android.dji_service.blobs.DjiBlob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Builds the virtual blob of a trimmed video clip.
 */
public class VideoTrimBuilder {
    /**
     * The same blob and range always give the same id, so an existing trimmed copy is reused.
     */
    public static String getFileIdentifier(DjiBlob blob, OperationTrimSettings trim) {
        final String id = blob.getId();
        return FilenameUtils.getBaseName(id) + "_trim_" + trim.Start + "_" + trim.End + "." + FilenameUtils.getExtension(id);
    }

    /**
     * A copy of the source blob's record under the trimmed id, with the trimmed duration and no
     * data file yet; the trim operation writes the file and stores the record.
     */
    public static DjiBlob build(DjiBlob blob, OperationTrimSettings trim) {
        final EntityBlob entity = GsonUtil.deepCopy(blob.getEntity(), EntityBlob.class);
        entity.Identifier = getFileIdentifier(blob, trim);
        entity.Duration = (trim.End - trim.Start + 1) / 1000.0;
        entity.LocalFlag = 0;
        entity.ThumbnailName = null;
        entity.PreviewName = null;
        if (entity.Data != null) {
            entity.Data.VideoTrim = null;
        }
        return new DjiBlob(blob.getContext(), entity);
    }

    /**
     * Writes the part of the source MP4 within the trim range into target without re-encoding
     * (mp4parser). The cut starts at the key frame at or before the start, so the copy decodes.
     */
    public static void write(File source, File target, OperationTrimSettings trim) throws IOException {
        final Movie movie = MovieCreator.build(source.getPath());
        long start = trim.Start;
        for (Track track : movie.getTracks()) {
            final long[] sync = track.getSyncSamples();
            if (sync == null || sync.length == 0)
                continue;
            final long[] durations = track.getSampleDurations();
            final long scale = track.getTrackMetaData().getTimescale();
            long ticks = 0;
            for (int i = 0; i < durations.length && ticks * 1000 <= trim.Start * scale; ticks += durations[i++]) {
                // rounded up, so the key frame itself is the first sample at or after it
                if (Arrays.binarySearch(sync, i + 1) >= 0)
                    start = (ticks * 1000 + scale - 1) / scale;
            }
            break;
        }
        final Movie clip = new Movie();
        clip.setMatrix(movie.getMatrix());
        for (Track track : movie.getTracks()) {
            final long[] durations = track.getSampleDurations();
            final long scale = track.getTrackMetaData().getTimescale();
            long ticks = 0;
            int from = 0, to = 0;
            for (int i = 0; i < durations.length; ticks += durations[i++]) {
                if (ticks * 1000 <= start * scale)
                    from = i;
                if (ticks * 1000 <= trim.End * scale)
                    to = i + 1;
            }
            clip.addTrack(new ClippedTrack(track, from, to));
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            new DefaultMp4Builder().build(clip).writeContainer(out.getChannel());
        }
    }
}
