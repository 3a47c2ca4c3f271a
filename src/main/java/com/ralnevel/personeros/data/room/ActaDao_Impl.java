/*
 * Stores records of locally saved images and their upload status in the SQLite table
 * actas_escrutinio_local, implementing ActaDao on a RoomDatabase. Each write runs as a suspending
 * call through CoroutinesRoom.execute inside its own transaction. Writes use either the entity
 * adapters or reusable prepared statements built once in the constructor, and each read maps
 * cursor rows back into ActaEscrutinioEntity with the same fifteen-column layout. The queries
 * encode an upload cycle: rows in PENDIENTE or FALLO with fewer than 10 retries are listed oldest
 * first, updateEstado records each attempt, marcarEnviado moves a row to ENVIADO, resetearFallidos
 * requeues failures and limpiarAntiguosEnviados purges old sent rows. The two observe methods
 * return Flows that re-query whenever the table is written. Enum columns pass through one shared
 * Converters instance in both directions.
 */
package com.ralnevel.personeros.data.room;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * All SQL text and column order live in this class. A change to the entity's columns must be
 * mirrored in the insert and update binds, the SQL strings and every cursor-mapping block below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ActaDao_Impl implements ActaDao {
  // Every statement, transaction and query here runs against this database. It is supplied once
  // through the constructor and never replaced.
  private final RoomDatabase __db;

  // Writes whole entities with INSERT OR REPLACE. Its bind order must follow the column list in
  // its SQL string, one placeholder per column.
  private final EntityInsertionAdapter<ActaEscrutinioEntity> __insertionAdapterOfActaEscrutinioEntity;

  // Rewrites every column of an existing row matched by id_local. It never inserts, so an entity
  // whose id matches no row leaves the table unchanged.
  private final EntityDeletionOrUpdateAdapter<ActaEscrutinioEntity> __updateAdapterOfActaEscrutinioEntity;

  // Compiled once and reused by updateEstado. Each acquire must be paired with a release, which
  // the caller does in a finally block so the statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfUpdateEstado;

  // Statement behind marcarEnviado. It holds the literal state 'ENVIADO' and a fixed progress of
  // 100 in its SQL rather than as arguments.
  private final SharedSQLiteStatement __preparedStmtOfMarcarEnviado;

  // Statement behind resetearFallidos. It has no placeholders, so nothing is bound before it runs.
  private final SharedSQLiteStatement __preparedStmtOfResetearFallidos;

  // Statement behind limpiarAntiguosEnviados, bound with a single cutoff value.
  private final SharedSQLiteStatement __preparedStmtOfLimpiarAntiguosEnviados;

  // Statement behind eliminarPorIdLocal, bound with a single id.
  private final SharedSQLiteStatement __preparedStmtOfEliminarPorIdLocal;

  // Converts TipoActa and UploadState to and from their stored text for every bind and read below.
  // It is created here rather than supplied from outside, which is why getRequiredConverters
  // returns an empty list.
  private final Converters __converters = new Converters();

  // Only the SQL text and bind routines are set up here. Actual binding and execution happen per
  // call, so building the DAO touches no rows.
  public ActaDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfActaEscrutinioEntity = new EntityInsertionAdapter<ActaEscrutinioEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The id placeholder is wrapped in nullif(?, 0), so an id_local of 0 is sent as NULL while
        // any other id is sent as is. With OR REPLACE, a row that conflicts with the new one on a
        // unique constraint is deleted before the new one is stored, instead of the insert
        // failing.
        return "INSERT OR REPLACE INTO `actas_escrutinio_local` (`id_local`,`centro_votacion_id`,`mesa_numero`,`tipo_acta`,`image_local_path`,`image_size_bytes`,`checksum_sha256`,`created_at`,`uploaded_at`,`upload_state`,`upload_progress`,`retry_count`,`last_error`,`id_acta_remoto`,`metadata_json`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the fifteen placeholders in column order. Nullable fields are checked and bound as
      // NULL explicitly, while primitive fields such as ids, size, creation time, progress and
      // retry count are always bound as longs.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final ActaEscrutinioEntity entity) {
        statement.bindLong(1, entity.getId_local());
        statement.bindLong(2, entity.getCentro_votacion_id());
        if (entity.getMesa_numero() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getMesa_numero());
        }
        // The enum is stored as the text produced by Converters. If the converter returns null for
        // the value, the column receives NULL.
        final String _tmp = __converters.fromTipoActa(entity.getTipo_acta());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        if (entity.getImage_local_path() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getImage_local_path());
        }
        statement.bindLong(6, entity.getImage_size_bytes());
        if (entity.getChecksum_sha256() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getChecksum_sha256());
        }
        statement.bindLong(8, entity.getCreated_at());
        // uploaded_at and id_acta_remoto are boxed Longs, so they are null-checked before binding.
        // marcarEnviado is the method below that fills both in place.
        if (entity.getUploaded_at() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getUploaded_at());
        }
        final String _tmp_1 = __converters.fromUploadState(entity.getUpload_state());
        if (_tmp_1 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_1);
        }
        // upload_progress and retry_count are ints widened through bindLong. updateEstado,
        // marcarEnviado and resetearFallidos later change both in SQL without going through the
        // entity.
        statement.bindLong(11, entity.getUpload_progress());
        statement.bindLong(12, entity.getRetry_count());
        if (entity.getLast_error() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getLast_error());
        }
        if (entity.getId_acta_remoto() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getId_acta_remoto());
        }
        if (entity.getMetadata_json() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getMetadata_json());
        }
      }
    };
    // Binds the same fifteen values as the insert adapter, plus the id once more for the WHERE
    // clause.
    this.__updateAdapterOfActaEscrutinioEntity = new EntityDeletionOrUpdateAdapter<ActaEscrutinioEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // UPDATE OR ABORT rolls back this statement and raises an error if it breaks a constraint.
        // id_local is set to its own value, so the key itself does not move.
        return "UPDATE OR ABORT `actas_escrutinio_local` SET `id_local` = ?,`centro_votacion_id` = ?,`mesa_numero` = ?,`tipo_acta` = ?,`image_local_path` = ?,`image_size_bytes` = ?,`checksum_sha256` = ?,`created_at` = ?,`uploaded_at` = ?,`upload_state` = ?,`upload_progress` = ?,`retry_count` = ?,`last_error` = ?,`id_acta_remoto` = ?,`metadata_json` = ? WHERE `id_local` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final ActaEscrutinioEntity entity) {
        statement.bindLong(1, entity.getId_local());
        statement.bindLong(2, entity.getCentro_votacion_id());
        if (entity.getMesa_numero() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getMesa_numero());
        }
        final String _tmp = __converters.fromTipoActa(entity.getTipo_acta());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        if (entity.getImage_local_path() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getImage_local_path());
        }
        statement.bindLong(6, entity.getImage_size_bytes());
        if (entity.getChecksum_sha256() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getChecksum_sha256());
        }
        statement.bindLong(8, entity.getCreated_at());
        if (entity.getUploaded_at() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getUploaded_at());
        }
        final String _tmp_1 = __converters.fromUploadState(entity.getUpload_state());
        if (_tmp_1 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_1);
        }
        statement.bindLong(11, entity.getUpload_progress());
        statement.bindLong(12, entity.getRetry_count());
        if (entity.getLast_error() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getLast_error());
        }
        if (entity.getId_acta_remoto() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getId_acta_remoto());
        }
        if (entity.getMetadata_json() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getMetadata_json());
        }
        // Placeholder 16 feeds the WHERE clause from the entity's own id. The row changed is
        // therefore the one carrying the id the entity already holds.
        statement.bindLong(16, entity.getId_local());
      }
    };
    this.__preparedStmtOfUpdateEstado = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Every call adds 1 to retry_count, whatever state or progress is written. Example: a row
        // at retry_count 3 updated to PENDIENTE with progress 40 leaves with retry_count 4.
        final String _query = "UPDATE actas_escrutinio_local SET upload_state = ?, upload_progress = ?, last_error = ?, retry_count = retry_count + 1 WHERE id_local = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarcarEnviado = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Writes the state as the literal 'ENVIADO', sets progress to 100, and records the upload
        // time and remote id. retry_count and last_error are left as they were.
        final String _query = "UPDATE actas_escrutinio_local SET upload_state = 'ENVIADO', uploaded_at = ?, upload_progress = 100, id_acta_remoto = ? WHERE id_local = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetearFallidos = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Touches only rows in 'FALLO' and puts them back to 'PENDIENTE' with zero progress, zero
        // retries and no error. This makes rows that had reached 10 retries eligible for
        // getPendientesDeSubida again.
        final String _query = "UPDATE actas_escrutinio_local SET retry_count = 0, upload_state = 'PENDIENTE', upload_progress = 0, last_error = NULL WHERE upload_state = 'FALLO'";
        return _query;
      }
    };
    this.__preparedStmtOfLimpiarAntiguosEnviados = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deletes only sent rows, comparing the cutoff with created_at rather than uploaded_at
        // using a strict less-than. Example: with a cutoff of 1000, a sent row created at 999 is
        // removed and one created at 1000 is kept.
        final String _query = "DELETE FROM actas_escrutinio_local WHERE upload_state = 'ENVIADO' AND created_at < ?";
        return _query;
      }
    };
    this.__preparedStmtOfEliminarPorIdLocal = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches rows by id_local only. An id with no row deletes nothing and raises no error.
        final String _query = "DELETE FROM actas_escrutinio_local WHERE id_local = ?";
        return _query;
      }
    };
  }

  // Suspends until the insert finishes, then resumes with the row id from insertAndReturnId. The
  // true argument marks the callable as transactional for CoroutinesRoom.
  @Override
  public Object insert(final ActaEscrutinioEntity acta, final Continuation<? super Long> $completion) {
    // The Object return type is the suspend-function form used from Java. It either carries the
    // result directly or signals suspension, with the result delivered later through $completion.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The order is begin, mark successful, end. If insertAndReturnId throws,
        // setTransactionSuccessful is skipped, and endTransaction in the finally rolls the insert
        // back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfActaEscrutinioEntity.insertAndReturnId(acta);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspending full-row update keyed by id_local, run in a transaction like insert.
  @Override
  public Object update(final ActaEscrutinioEntity acta, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle runs the UPDATE once for this entity. The row count it returns is dropped, so
          // an update that matches nothing still completes normally.
          __updateAdapterOfActaEscrutinioEntity.handle(acta);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Records one upload attempt for the row id: the new state through Converters, the progress, an
  // optional error text where null clears last_error, and the retry increment built into the SQL.
  @Override
  public Object updateEstado(final long id, final UploadState estado, final int progress,
      final String error, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Placeholders are numbered from 1 in the order they appear in the SQL: state, progress,
        // error, then the id of the WHERE clause.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEstado.acquire();
        int _argIndex = 1;
        final String _tmp = __converters.fromUploadState(estado);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, progress);
        _argIndex = 3;
        if (error == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, error);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, id);
        // The nested finally blocks end the transaction first and then release the statement. A
        // failure inside executeUpdateDelete therefore rolls back and still returns the statement
        // for reuse.
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of affected rows, which is not used. An id
            // with no row is silently a no-op.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateEstado.release(_stmt);
        }
      }
    }, $completion);
  }

  // Marks a row as uploaded. timestamp fills uploaded_at and idRemoto fills id_acta_remoto, where
  // a null idRemoto stores NULL.
  @Override
  public Object marcarEnviado(final long id, final Long idRemoto, final long timestamp,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Arguments follow the SQL order: uploaded_at, then id_acta_remoto, then the id_local of
        // the WHERE clause.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarcarEnviado.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        if (idRemoto == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, idRemoto);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarcarEnviado.release(_stmt);
        }
      }
    }, $completion);
  }

  // Requeues all failed rows in one statement and one transaction. The number of rows changed is
  // not returned to the caller.
  @Override
  public Object resetearFallidos(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetearFallidos.acquire();
        try {
          __db.beginTransaction();
          try {
            // With no rows in FALLO, the statement changes nothing and the call still succeeds.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfResetearFallidos.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes sent rows created before hastaTimestamp. The cutoff is the only bound value.
  @Override
  public Object limpiarAntiguosEnviados(final long hastaTimestamp,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfLimpiarAntiguosEnviados.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, hastaTimestamp);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfLimpiarAntiguosEnviados.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes one row by its local id inside a transaction, through the shared delete statement.
  @Override
  public Object eliminarPorIdLocal(final long idLocal, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfEliminarPorIdLocal.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, idLocal);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfEliminarPorIdLocal.release(_stmt);
        }
      }
    }, $completion);
  }

  // Emits the whole table, newest created first, and emits again whenever Room sees a write to
  // actas_escrutinio_local.
  @Override
  public Flow<List<ActaEscrutinioEntity>> observeTodas() {
    final String _sql = "SELECT * FROM actas_escrutinio_local ORDER BY created_at DESC";
    // Acquired with zero arguments because this query has no placeholders. The same query object
    // serves every re-run of the flow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the read is not wrapped in a transaction. The table-name array is what Room
    // watches to decide when to run the callable again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"actas_escrutinio_local"}, new Callable<List<ActaEscrutinioEntity>>() {
      @Override
      @NonNull
      public List<ActaEscrutinioEntity> call() throws Exception {
        // Each run opens a fresh cursor on the same query and closes it in the finally, while the
        // query object itself stays acquired.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run, so SELECT * column order does not
          // matter. A missing column throws rather than reading the wrong field.
          final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "id_local");
          final int _cursorIndexOfCentroVotacionId = CursorUtil.getColumnIndexOrThrow(_cursor, "centro_votacion_id");
          final int _cursorIndexOfMesaNumero = CursorUtil.getColumnIndexOrThrow(_cursor, "mesa_numero");
          final int _cursorIndexOfTipoActa = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo_acta");
          final int _cursorIndexOfImageLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_path");
          final int _cursorIndexOfImageSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "image_size_bytes");
          final int _cursorIndexOfChecksumSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum_sha256");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUploadedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_at");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
          final int _cursorIndexOfUploadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_progress");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "last_error");
          final int _cursorIndexOfIdActaRemoto = CursorUtil.getColumnIndexOrThrow(_cursor, "id_acta_remoto");
          final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata_json");
          // The list is sized from the cursor's row count. An empty table yields an empty list,
          // never null.
          final List<ActaEscrutinioEntity> _result = new ArrayList<ActaEscrutinioEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActaEscrutinioEntity _item;
            final long _tmpId_local;
            _tmpId_local = _cursor.getLong(_cursorIndexOfIdLocal);
            final int _tmpCentro_votacion_id;
            _tmpCentro_votacion_id = _cursor.getInt(_cursorIndexOfCentroVotacionId);
            final String _tmpMesa_numero;
            // Nullable text and Long columns are checked with isNull before reading, because the
            // entity takes null for them. Columns held in primitives are read directly.
            if (_cursor.isNull(_cursorIndexOfMesaNumero)) {
              _tmpMesa_numero = null;
            } else {
              _tmpMesa_numero = _cursor.getString(_cursorIndexOfMesaNumero);
            }
            final TipoActa _tmpTipo_acta;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTipoActa)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTipoActa);
            }
            // The stored text is turned back into a TipoActa by the same Converters instance that
            // wrote it, so the two directions stay paired.
            _tmpTipo_acta = __converters.toTipoActa(_tmp);
            final String _tmpImage_local_path;
            if (_cursor.isNull(_cursorIndexOfImageLocalPath)) {
              _tmpImage_local_path = null;
            } else {
              _tmpImage_local_path = _cursor.getString(_cursorIndexOfImageLocalPath);
            }
            final long _tmpImage_size_bytes;
            _tmpImage_size_bytes = _cursor.getLong(_cursorIndexOfImageSizeBytes);
            final String _tmpChecksum_sha256;
            if (_cursor.isNull(_cursorIndexOfChecksumSha256)) {
              _tmpChecksum_sha256 = null;
            } else {
              _tmpChecksum_sha256 = _cursor.getString(_cursorIndexOfChecksumSha256);
            }
            final long _tmpCreated_at;
            _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpUploaded_at;
            if (_cursor.isNull(_cursorIndexOfUploadedAt)) {
              _tmpUploaded_at = null;
            } else {
              _tmpUploaded_at = _cursor.getLong(_cursorIndexOfUploadedAt);
            }
            final UploadState _tmpUpload_state;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUploadState)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfUploadState);
            }
            // The state text is mapped back through toUploadState. The SQL literals 'PENDIENTE',
            // 'FALLO' and 'ENVIADO' elsewhere match only rows whose stored text is exactly those
            // strings.
            _tmpUpload_state = __converters.toUploadState(_tmp_1);
            final int _tmpUpload_progress;
            _tmpUpload_progress = _cursor.getInt(_cursorIndexOfUploadProgress);
            final int _tmpRetry_count;
            _tmpRetry_count = _cursor.getInt(_cursorIndexOfRetryCount);
            final String _tmpLast_error;
            if (_cursor.isNull(_cursorIndexOfLastError)) {
              _tmpLast_error = null;
            } else {
              _tmpLast_error = _cursor.getString(_cursorIndexOfLastError);
            }
            final Long _tmpId_acta_remoto;
            if (_cursor.isNull(_cursorIndexOfIdActaRemoto)) {
              _tmpId_acta_remoto = null;
            } else {
              _tmpId_acta_remoto = _cursor.getLong(_cursorIndexOfIdActaRemoto);
            }
            final String _tmpMetadata_json;
            if (_cursor.isNull(_cursorIndexOfMetadataJson)) {
              _tmpMetadata_json = null;
            } else {
              _tmpMetadata_json = _cursor.getString(_cursorIndexOfMetadataJson);
            }
            // Arguments follow the entity constructor's parameter order, which matches the column
            // order of the insert statement.
            _item = new ActaEscrutinioEntity(_tmpId_local,_tmpCentro_votacion_id,_tmpMesa_numero,_tmpTipo_acta,_tmpImage_local_path,_tmpImage_size_bytes,_tmpChecksum_sha256,_tmpCreated_at,_tmpUploaded_at,_tmpUpload_state,_tmpUpload_progress,_tmpRetry_count,_tmpLast_error,_tmpId_acta_remoto,_tmpMetadata_json);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is released only when this callable is finalized, not after a read. Each table
      // change re-runs the callable with the same query, so releasing it earlier would leave later
      // runs without it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Looks up one row by local id. It resumes with the entity, or with null when no row has that
  // id.
  @Override
  public Object getById(final long id, final Continuation<? super ActaEscrutinioEntity> $completion) {
    final String _sql = "SELECT * FROM actas_escrutinio_local WHERE id_local = ? LIMIT 1";
    // Bound once before execution. This query runs a single time, so it is released in the finally
    // below together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The cancellation signal lets a cancelled coroutine stop the query while it runs.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ActaEscrutinioEntity>() {
      @Override
      @Nullable
      public ActaEscrutinioEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "id_local");
          final int _cursorIndexOfCentroVotacionId = CursorUtil.getColumnIndexOrThrow(_cursor, "centro_votacion_id");
          final int _cursorIndexOfMesaNumero = CursorUtil.getColumnIndexOrThrow(_cursor, "mesa_numero");
          final int _cursorIndexOfTipoActa = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo_acta");
          final int _cursorIndexOfImageLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_path");
          final int _cursorIndexOfImageSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "image_size_bytes");
          final int _cursorIndexOfChecksumSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum_sha256");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUploadedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_at");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
          final int _cursorIndexOfUploadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_progress");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "last_error");
          final int _cursorIndexOfIdActaRemoto = CursorUtil.getColumnIndexOrThrow(_cursor, "id_acta_remoto");
          final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata_json");
          final ActaEscrutinioEntity _result;
          // moveToFirst returns false on an empty result, which is the only path that yields null.
          // LIMIT 1 keeps the result to at most one row.
          if (_cursor.moveToFirst()) {
            final long _tmpId_local;
            _tmpId_local = _cursor.getLong(_cursorIndexOfIdLocal);
            final int _tmpCentro_votacion_id;
            _tmpCentro_votacion_id = _cursor.getInt(_cursorIndexOfCentroVotacionId);
            final String _tmpMesa_numero;
            if (_cursor.isNull(_cursorIndexOfMesaNumero)) {
              _tmpMesa_numero = null;
            } else {
              _tmpMesa_numero = _cursor.getString(_cursorIndexOfMesaNumero);
            }
            final TipoActa _tmpTipo_acta;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTipoActa)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTipoActa);
            }
            _tmpTipo_acta = __converters.toTipoActa(_tmp);
            final String _tmpImage_local_path;
            if (_cursor.isNull(_cursorIndexOfImageLocalPath)) {
              _tmpImage_local_path = null;
            } else {
              _tmpImage_local_path = _cursor.getString(_cursorIndexOfImageLocalPath);
            }
            final long _tmpImage_size_bytes;
            _tmpImage_size_bytes = _cursor.getLong(_cursorIndexOfImageSizeBytes);
            final String _tmpChecksum_sha256;
            if (_cursor.isNull(_cursorIndexOfChecksumSha256)) {
              _tmpChecksum_sha256 = null;
            } else {
              _tmpChecksum_sha256 = _cursor.getString(_cursorIndexOfChecksumSha256);
            }
            final long _tmpCreated_at;
            _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpUploaded_at;
            if (_cursor.isNull(_cursorIndexOfUploadedAt)) {
              _tmpUploaded_at = null;
            } else {
              _tmpUploaded_at = _cursor.getLong(_cursorIndexOfUploadedAt);
            }
            final UploadState _tmpUpload_state;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUploadState)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfUploadState);
            }
            _tmpUpload_state = __converters.toUploadState(_tmp_1);
            final int _tmpUpload_progress;
            _tmpUpload_progress = _cursor.getInt(_cursorIndexOfUploadProgress);
            final int _tmpRetry_count;
            _tmpRetry_count = _cursor.getInt(_cursorIndexOfRetryCount);
            final String _tmpLast_error;
            if (_cursor.isNull(_cursorIndexOfLastError)) {
              _tmpLast_error = null;
            } else {
              _tmpLast_error = _cursor.getString(_cursorIndexOfLastError);
            }
            final Long _tmpId_acta_remoto;
            if (_cursor.isNull(_cursorIndexOfIdActaRemoto)) {
              _tmpId_acta_remoto = null;
            } else {
              _tmpId_acta_remoto = _cursor.getLong(_cursorIndexOfIdActaRemoto);
            }
            final String _tmpMetadata_json;
            if (_cursor.isNull(_cursorIndexOfMetadataJson)) {
              _tmpMetadata_json = null;
            } else {
              _tmpMetadata_json = _cursor.getString(_cursorIndexOfMetadataJson);
            }
            _result = new ActaEscrutinioEntity(_tmpId_local,_tmpCentro_votacion_id,_tmpMesa_numero,_tmpTipo_acta,_tmpImage_local_path,_tmpImage_size_bytes,_tmpChecksum_sha256,_tmpCreated_at,_tmpUploaded_at,_tmpUpload_state,_tmpUpload_progress,_tmpRetry_count,_tmpLast_error,_tmpId_acta_remoto,_tmpMetadata_json);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both the cursor and the query are released here because this call runs once, unlike
          // the flows, which keep their query for repeated runs.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists rows waiting to be uploaded: state PENDIENTE or FALLO with fewer than 10 retries,
  // ordered by created_at ascending so the oldest rows come first.
  @Override
  public Object getPendientesDeSubida(
      final Continuation<? super List<ActaEscrutinioEntity>> $completion) {
    // The 10 pairs with updateEstado's increment. Example: a FALLO row with retry_count 9 is
    // listed, but after one more updateEstado it has 10 and is left out until resetearFallidos
    // sets the count back to 0.
    final String _sql = "SELECT * FROM actas_escrutinio_local WHERE upload_state IN ('PENDIENTE','FALLO') AND retry_count < 10 ORDER BY created_at ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ActaEscrutinioEntity>>() {
      @Override
      @NonNull
      public List<ActaEscrutinioEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "id_local");
          final int _cursorIndexOfCentroVotacionId = CursorUtil.getColumnIndexOrThrow(_cursor, "centro_votacion_id");
          final int _cursorIndexOfMesaNumero = CursorUtil.getColumnIndexOrThrow(_cursor, "mesa_numero");
          final int _cursorIndexOfTipoActa = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo_acta");
          final int _cursorIndexOfImageLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_path");
          final int _cursorIndexOfImageSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "image_size_bytes");
          final int _cursorIndexOfChecksumSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum_sha256");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUploadedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_at");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
          final int _cursorIndexOfUploadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_progress");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "last_error");
          final int _cursorIndexOfIdActaRemoto = CursorUtil.getColumnIndexOrThrow(_cursor, "id_acta_remoto");
          final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata_json");
          final List<ActaEscrutinioEntity> _result = new ArrayList<ActaEscrutinioEntity>(_cursor.getCount());
          // Rows are appended in cursor order, so the returned list keeps the oldest-first
          // ordering of the SQL.
          while (_cursor.moveToNext()) {
            final ActaEscrutinioEntity _item;
            final long _tmpId_local;
            _tmpId_local = _cursor.getLong(_cursorIndexOfIdLocal);
            final int _tmpCentro_votacion_id;
            _tmpCentro_votacion_id = _cursor.getInt(_cursorIndexOfCentroVotacionId);
            final String _tmpMesa_numero;
            if (_cursor.isNull(_cursorIndexOfMesaNumero)) {
              _tmpMesa_numero = null;
            } else {
              _tmpMesa_numero = _cursor.getString(_cursorIndexOfMesaNumero);
            }
            final TipoActa _tmpTipo_acta;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTipoActa)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTipoActa);
            }
            _tmpTipo_acta = __converters.toTipoActa(_tmp);
            final String _tmpImage_local_path;
            if (_cursor.isNull(_cursorIndexOfImageLocalPath)) {
              _tmpImage_local_path = null;
            } else {
              _tmpImage_local_path = _cursor.getString(_cursorIndexOfImageLocalPath);
            }
            final long _tmpImage_size_bytes;
            _tmpImage_size_bytes = _cursor.getLong(_cursorIndexOfImageSizeBytes);
            final String _tmpChecksum_sha256;
            if (_cursor.isNull(_cursorIndexOfChecksumSha256)) {
              _tmpChecksum_sha256 = null;
            } else {
              _tmpChecksum_sha256 = _cursor.getString(_cursorIndexOfChecksumSha256);
            }
            final long _tmpCreated_at;
            _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpUploaded_at;
            if (_cursor.isNull(_cursorIndexOfUploadedAt)) {
              _tmpUploaded_at = null;
            } else {
              _tmpUploaded_at = _cursor.getLong(_cursorIndexOfUploadedAt);
            }
            final UploadState _tmpUpload_state;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUploadState)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfUploadState);
            }
            _tmpUpload_state = __converters.toUploadState(_tmp_1);
            final int _tmpUpload_progress;
            _tmpUpload_progress = _cursor.getInt(_cursorIndexOfUploadProgress);
            final int _tmpRetry_count;
            _tmpRetry_count = _cursor.getInt(_cursorIndexOfRetryCount);
            final String _tmpLast_error;
            if (_cursor.isNull(_cursorIndexOfLastError)) {
              _tmpLast_error = null;
            } else {
              _tmpLast_error = _cursor.getString(_cursorIndexOfLastError);
            }
            final Long _tmpId_acta_remoto;
            if (_cursor.isNull(_cursorIndexOfIdActaRemoto)) {
              _tmpId_acta_remoto = null;
            } else {
              _tmpId_acta_remoto = _cursor.getLong(_cursorIndexOfIdActaRemoto);
            }
            final String _tmpMetadata_json;
            if (_cursor.isNull(_cursorIndexOfMetadataJson)) {
              _tmpMetadata_json = null;
            } else {
              _tmpMetadata_json = _cursor.getString(_cursorIndexOfMetadataJson);
            }
            _item = new ActaEscrutinioEntity(_tmpId_local,_tmpCentro_votacion_id,_tmpMesa_numero,_tmpTipo_acta,_tmpImage_local_path,_tmpImage_size_bytes,_tmpChecksum_sha256,_tmpCreated_at,_tmpUploaded_at,_tmpUpload_state,_tmpUpload_progress,_tmpRetry_count,_tmpLast_error,_tmpId_acta_remoto,_tmpMetadata_json);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor and query are freed on every call, and the next call acquires a new query.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Observes rows for one centre and mesa, newest first. A null mesaNumero binds NULL, and because
  // = NULL is never true in SQL, the flow then emits only empty lists.
  @Override
  public Flow<List<ActaEscrutinioEntity>> observePorMesa(final int centroId,
      final String mesaNumero) {
    final String _sql = "SELECT * FROM actas_escrutinio_local WHERE centro_votacion_id = ? AND mesa_numero = ? ORDER BY created_at DESC";
    // Arguments are bound once when the flow is built. The flow keeps filtering on the centre and
    // mesa given here, and another filter needs a new call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, centroId);
    _argIndex = 2;
    if (mesaNumero == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mesaNumero);
    }
    // Room watches the whole table, so any write to actas_escrutinio_local, even to rows of
    // another mesa, re-runs this filtered query and emits a new list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"actas_escrutinio_local"}, new Callable<List<ActaEscrutinioEntity>>() {
      @Override
      @NonNull
      public List<ActaEscrutinioEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "id_local");
          final int _cursorIndexOfCentroVotacionId = CursorUtil.getColumnIndexOrThrow(_cursor, "centro_votacion_id");
          final int _cursorIndexOfMesaNumero = CursorUtil.getColumnIndexOrThrow(_cursor, "mesa_numero");
          final int _cursorIndexOfTipoActa = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo_acta");
          final int _cursorIndexOfImageLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_path");
          final int _cursorIndexOfImageSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "image_size_bytes");
          final int _cursorIndexOfChecksumSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum_sha256");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUploadedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_at");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
          final int _cursorIndexOfUploadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_progress");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "last_error");
          final int _cursorIndexOfIdActaRemoto = CursorUtil.getColumnIndexOrThrow(_cursor, "id_acta_remoto");
          final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata_json");
          // A new list is built on each run. Lists already handed to collectors are not changed by
          // later emissions.
          final List<ActaEscrutinioEntity> _result = new ArrayList<ActaEscrutinioEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActaEscrutinioEntity _item;
            final long _tmpId_local;
            _tmpId_local = _cursor.getLong(_cursorIndexOfIdLocal);
            final int _tmpCentro_votacion_id;
            _tmpCentro_votacion_id = _cursor.getInt(_cursorIndexOfCentroVotacionId);
            final String _tmpMesa_numero;
            if (_cursor.isNull(_cursorIndexOfMesaNumero)) {
              _tmpMesa_numero = null;
            } else {
              _tmpMesa_numero = _cursor.getString(_cursorIndexOfMesaNumero);
            }
            final TipoActa _tmpTipo_acta;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTipoActa)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTipoActa);
            }
            _tmpTipo_acta = __converters.toTipoActa(_tmp);
            final String _tmpImage_local_path;
            if (_cursor.isNull(_cursorIndexOfImageLocalPath)) {
              _tmpImage_local_path = null;
            } else {
              _tmpImage_local_path = _cursor.getString(_cursorIndexOfImageLocalPath);
            }
            final long _tmpImage_size_bytes;
            _tmpImage_size_bytes = _cursor.getLong(_cursorIndexOfImageSizeBytes);
            final String _tmpChecksum_sha256;
            if (_cursor.isNull(_cursorIndexOfChecksumSha256)) {
              _tmpChecksum_sha256 = null;
            } else {
              _tmpChecksum_sha256 = _cursor.getString(_cursorIndexOfChecksumSha256);
            }
            final long _tmpCreated_at;
            _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpUploaded_at;
            if (_cursor.isNull(_cursorIndexOfUploadedAt)) {
              _tmpUploaded_at = null;
            } else {
              _tmpUploaded_at = _cursor.getLong(_cursorIndexOfUploadedAt);
            }
            final UploadState _tmpUpload_state;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUploadState)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfUploadState);
            }
            _tmpUpload_state = __converters.toUploadState(_tmp_1);
            final int _tmpUpload_progress;
            _tmpUpload_progress = _cursor.getInt(_cursorIndexOfUploadProgress);
            final int _tmpRetry_count;
            _tmpRetry_count = _cursor.getInt(_cursorIndexOfRetryCount);
            final String _tmpLast_error;
            if (_cursor.isNull(_cursorIndexOfLastError)) {
              _tmpLast_error = null;
            } else {
              _tmpLast_error = _cursor.getString(_cursorIndexOfLastError);
            }
            final Long _tmpId_acta_remoto;
            if (_cursor.isNull(_cursorIndexOfIdActaRemoto)) {
              _tmpId_acta_remoto = null;
            } else {
              _tmpId_acta_remoto = _cursor.getLong(_cursorIndexOfIdActaRemoto);
            }
            final String _tmpMetadata_json;
            if (_cursor.isNull(_cursorIndexOfMetadataJson)) {
              _tmpMetadata_json = null;
            } else {
              _tmpMetadata_json = _cursor.getString(_cursorIndexOfMetadataJson);
            }
            _item = new ActaEscrutinioEntity(_tmpId_local,_tmpCentro_votacion_id,_tmpMesa_numero,_tmpTipo_acta,_tmpImage_local_path,_tmpImage_size_bytes,_tmpChecksum_sha256,_tmpCreated_at,_tmpUploaded_at,_tmpUpload_state,_tmpUpload_progress,_tmpRetry_count,_tmpLast_error,_tmpId_acta_remoto,_tmpMetadata_json);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Fetches the newest row for a centre, mesa and TipoActa, or null if none matches. A null
  // mesaNumero, or a tipo that Converters maps to null, binds NULL and so matches nothing.
  @Override
  public Object getUltimaPorTipoMesa(final int centroId, final String mesaNumero,
      final TipoActa tipo, final Continuation<? super ActaEscrutinioEntity> $completion) {
    final String _sql = "SELECT * FROM actas_escrutinio_local WHERE centro_votacion_id = ? AND mesa_numero = ? AND tipo_acta = ? ORDER BY created_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, centroId);
    _argIndex = 2;
    if (mesaNumero == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mesaNumero);
    }
    _argIndex = 3;
    // The type goes through fromTipoActa so it is compared against the same text the insert
    // stored.
    final String _tmp = __converters.fromTipoActa(tipo);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ActaEscrutinioEntity>() {
      @Override
      @Nullable
      public ActaEscrutinioEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "id_local");
          final int _cursorIndexOfCentroVotacionId = CursorUtil.getColumnIndexOrThrow(_cursor, "centro_votacion_id");
          final int _cursorIndexOfMesaNumero = CursorUtil.getColumnIndexOrThrow(_cursor, "mesa_numero");
          final int _cursorIndexOfTipoActa = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo_acta");
          final int _cursorIndexOfImageLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "image_local_path");
          final int _cursorIndexOfImageSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "image_size_bytes");
          final int _cursorIndexOfChecksumSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum_sha256");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfUploadedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_at");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
          final int _cursorIndexOfUploadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_progress");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "last_error");
          final int _cursorIndexOfIdActaRemoto = CursorUtil.getColumnIndexOrThrow(_cursor, "id_acta_remoto");
          final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata_json");
          final ActaEscrutinioEntity _result;
          // If several rows share the newest created_at, LIMIT 1 keeps one of them, and SQL leaves
          // which one unspecified.
          if (_cursor.moveToFirst()) {
            final long _tmpId_local;
            _tmpId_local = _cursor.getLong(_cursorIndexOfIdLocal);
            final int _tmpCentro_votacion_id;
            _tmpCentro_votacion_id = _cursor.getInt(_cursorIndexOfCentroVotacionId);
            final String _tmpMesa_numero;
            if (_cursor.isNull(_cursorIndexOfMesaNumero)) {
              _tmpMesa_numero = null;
            } else {
              _tmpMesa_numero = _cursor.getString(_cursorIndexOfMesaNumero);
            }
            final TipoActa _tmpTipo_acta;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTipoActa)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTipoActa);
            }
            _tmpTipo_acta = __converters.toTipoActa(_tmp_1);
            final String _tmpImage_local_path;
            if (_cursor.isNull(_cursorIndexOfImageLocalPath)) {
              _tmpImage_local_path = null;
            } else {
              _tmpImage_local_path = _cursor.getString(_cursorIndexOfImageLocalPath);
            }
            final long _tmpImage_size_bytes;
            _tmpImage_size_bytes = _cursor.getLong(_cursorIndexOfImageSizeBytes);
            final String _tmpChecksum_sha256;
            if (_cursor.isNull(_cursorIndexOfChecksumSha256)) {
              _tmpChecksum_sha256 = null;
            } else {
              _tmpChecksum_sha256 = _cursor.getString(_cursorIndexOfChecksumSha256);
            }
            final long _tmpCreated_at;
            _tmpCreated_at = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpUploaded_at;
            if (_cursor.isNull(_cursorIndexOfUploadedAt)) {
              _tmpUploaded_at = null;
            } else {
              _tmpUploaded_at = _cursor.getLong(_cursorIndexOfUploadedAt);
            }
            final UploadState _tmpUpload_state;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfUploadState)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfUploadState);
            }
            _tmpUpload_state = __converters.toUploadState(_tmp_2);
            final int _tmpUpload_progress;
            _tmpUpload_progress = _cursor.getInt(_cursorIndexOfUploadProgress);
            final int _tmpRetry_count;
            _tmpRetry_count = _cursor.getInt(_cursorIndexOfRetryCount);
            final String _tmpLast_error;
            if (_cursor.isNull(_cursorIndexOfLastError)) {
              _tmpLast_error = null;
            } else {
              _tmpLast_error = _cursor.getString(_cursorIndexOfLastError);
            }
            final Long _tmpId_acta_remoto;
            if (_cursor.isNull(_cursorIndexOfIdActaRemoto)) {
              _tmpId_acta_remoto = null;
            } else {
              _tmpId_acta_remoto = _cursor.getLong(_cursorIndexOfIdActaRemoto);
            }
            final String _tmpMetadata_json;
            if (_cursor.isNull(_cursorIndexOfMetadataJson)) {
              _tmpMetadata_json = null;
            } else {
              _tmpMetadata_json = _cursor.getString(_cursorIndexOfMetadataJson);
            }
            _result = new ActaEscrutinioEntity(_tmpId_local,_tmpCentro_votacion_id,_tmpMesa_numero,_tmpTipo_acta,_tmpImage_local_path,_tmpImage_size_bytes,_tmpChecksum_sha256,_tmpCreated_at,_tmpUploaded_at,_tmpUpload_state,_tmpUpload_progress,_tmpRetry_count,_tmpLast_error,_tmpId_acta_remoto,_tmpMetadata_json);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reports no converter classes for the database to supply, since this class constructs its own
  // Converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
