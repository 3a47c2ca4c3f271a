/*
 * Declares the app's REST endpoints as a Retrofit interface, grouped into authentication,
 * dashboard, personero requests, users, voting centres, tables, assignments, people, actas and
 * smart registration. Every method is a suspend function that returns Response<T>, so a non-2xx
 * status does not throw. Callers must check isSuccessful() and expect body() to be null on
 * failure, while connection errors still surface as exceptions. Paths have no leading slash, so
 * Retrofit resolves them against the base URL, including any path that URL ends with. Several
 * admin and personero-centro calls share one request model, so changing that model changes both
 * calls.
 */
package com.ralnevel.personeros.data.api

import com.ralnevel.personeros.data.models.ActaEstadoResponse
import com.ralnevel.personeros.data.models.ActaMesaResponse
import com.ralnevel.personeros.data.models.AdminDistritosUpdateRequest
import com.ralnevel.personeros.data.models.AsignarCentroRequest
import com.ralnevel.personeros.data.models.AsignarMesaRequest
import com.ralnevel.personeros.data.models.CentroVotacion
import com.ralnevel.personeros.data.models.CoberturaResponse
import com.ralnevel.personeros.data.models.DashboardStatsResponse
import com.ralnevel.personeros.data.models.DesasignarCentroRequest
import com.ralnevel.personeros.data.models.DesasignarMesaRequest
import com.ralnevel.personeros.data.models.DesgloseItem
import com.ralnevel.personeros.data.models.DistritoAsignadoItem
import com.ralnevel.personeros.data.models.EliminarActaResponse
import com.ralnevel.personeros.data.models.ExisteActaResponse
import com.ralnevel.personeros.data.models.GenericResponse
import com.ralnevel.personeros.data.models.JurisdiccionDistritosResponse
import com.ralnevel.personeros.data.models.LoginResponse
import com.ralnevel.personeros.data.models.Mesa
import com.ralnevel.personeros.data.models.MesaCentroResponse
import com.ralnevel.personeros.data.models.MiCentroStatsResponse
import com.ralnevel.personeros.data.models.MisDistritosResponse
import com.ralnevel.personeros.data.models.PerfilUsuarioCompletoResponse
import com.ralnevel.personeros.data.models.Persona
import com.ralnevel.personeros.data.models.PersonaDNILookupResponse
import com.ralnevel.personeros.data.models.PersoneroDisponible
import com.ralnevel.personeros.data.models.RegistrarYAsignarMesaRequest
import com.ralnevel.personeros.data.models.RegistroAsignacionInteligenteResponse
import com.ralnevel.personeros.data.models.ReniecResponse
import com.ralnevel.personeros.data.models.SolicitudPersonero
import com.ralnevel.personeros.data.models.SubirActaResponse
import com.ralnevel.personeros.data.models.Usuario
import com.google.gson.JsonObject

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Interfaz Retrofit para comunicacion con la API REST. Without wildcards in its signatures, since
 * Retrofit refuses a body typed Map<String, ?>.
 */
@JvmSuppressWildcards
interface ApiService {

    // ==========================================
    // AUTENTICACION
    // Backend: /api/auth/*
    // ==========================================

    @FormUrlEncoded
    @POST("api/auth/login")
    suspend fun login(
        @Field("username") username: String,
        @Field("password") password: String
    ): Response<LoginResponse>

    /**
     * Sends no body and no parameters, so which session ends depends entirely on what the HTTP
     * client attaches to the request.
     */
    @POST("api/auth/logout")
    suspend fun logout(): Response<GenericResponse>

    /**
     * The map is serialized as the JSON body unchanged, so its keys must match the names the
     * server expects; nothing here checks them.
     */
    @POST("api/auth/change-password")
    suspend fun changePassword(@Body body: Map<String, String>): Response<GenericResponse>

    /**
     * Hits the same URL as getAuthMe but parses the response into Usuario, so any fields Usuario
     * does not declare are dropped.
     */
    @GET("api/auth/me")
    suspend fun getCurrentUser(): Response<Usuario>

    /**
     * Reads the same api/auth/me response as getCurrentUser but parses it into the fuller profile
     * model.
     */
    @GET("api/auth/me")
    suspend fun getAuthMe(): Response<PerfilUsuarioCompletoResponse>

    @PUT("api/auth/profile")
    suspend fun updateProfile(@Body body: Map<String, String>): Response<GenericResponse>

    // ==========================================
    // DASHBOARD
    // ==========================================

    @GET("api/admin-web/dashboard/stats")
    suspend fun getDashboardStats(): Response<DashboardStatsResponse>

    /**
     * Lives under api/admin, not the api/admin-web prefix that getDashboardStats uses, and expects
     * a bare JSON array rather than a wrapper object.
     */
    @GET("api/admin/dashboard/desglose")
    suspend fun getDashboardDesglose(): Response<List<DesgloseItem>>

    @GET("api/admin/monitoreo/cobertura")
    suspend fun getMonitoreoCobertura(): Response<CoberturaResponse>

    @GET("api/admin/reportes/excel")
    @Streaming
    suspend fun downloadReporteExcel(): Response<ResponseBody>

    // ==========================================
    // SOLICITUDES DE PERSONEROS (Publico)
    // Backend: /api/public/* y /api/solicitudes-personeros
    // ==========================================

    @POST("api/public/solicitud-personero")
    suspend fun createSolicitudPublica(@Body body: Map<String, Any>): Response<GenericResponse>

    /**
     * The DNI is inserted as a path segment, and Retrofit percent-encodes it so that characters
     * such as spaces do not break the URL.
     */
    @GET("api/public/reniec/{dni}")
    suspend fun consultarReniecPorDni(@Path("dni") dni: String): Response<ReniecResponse>

    /**
     * Parsed with the same ReniecResponse model as the RENIEC lookup, so both endpoints must
     * return compatible field names to deserialize.
     */
    @GET("api/public/onpe/{dni}")
    suspend fun consultarOnpePorDni(@Path("dni") dni: String): Response<ReniecResponse>

    @GET("api/personero-centro/solicitudes")
    suspend fun getPersoneroCentroSolicitudes(): Response<List<SolicitudPersonero>>

    @GET("api/solicitudes-personeros/{id}")
    suspend fun getSolicitudPersoneroById(@Path("id") id: Int): Response<SolicitudPersonero>

    /**
     * Retrofit leaves each null filter out of the query string, so a call with no arguments
     * requests the unfiltered list.
     */
    @GET("api/solicitudes-personeros")
    suspend fun getSolicitudesPersoneros(
        @Query("estado") estado: String? = null,
        @Query("provincia") provincia: String? = null,
        @Query("distrito") distrito: String? = null,
        @Query("search") search: String? = null
    ): Response<List<SolicitudPersonero>>

    @POST("api/solicitudes-personeros")
    suspend fun createSolicitudPersonero(@Body solicitud: SolicitudPersonero): Response<SolicitudPersonero>

    /**
     * The path id selects the record and the body carries the full object; they are independent
     * parameters, so the caller must keep them consistent.
     */
    @PUT("api/solicitudes-personeros/{id}")
    suspend fun updateSolicitudPersonero(
        @Path("id") id: Int,
        @Body solicitud: SolicitudPersonero
    ): Response<SolicitudPersonero>

    @DELETE("api/solicitudes-personeros/{id}")
    suspend fun deleteSolicitudPersonero(@Path("id") id: Int): Response<GenericResponse>

    /**
     * A PATCH with a map body sends only the keys the caller puts in it, and each Any value is
     * serialized according to its runtime type.
     */
    @PATCH("api/solicitudes-personeros/{id}/estado")
    suspend fun actualizarEstadoSolicitud(
        @Path("id") id: Int,
        @Body body: Map<String, Any>
    ): Response<SolicitudPersonero>

    // Admin: gestionar solicitudes
    @GET("api/admin/solicitudes-pendientes")
    suspend fun getSolicitudesPendientes(): Response<List<SolicitudPersonero>>

    /**
     * Sends no body: the id in the path is the only input, as it is for rechazarSolicitud below.
     */
    @POST("api/admin/solicitudes/{id}/aprobar")
    suspend fun aprobarSolicitud(@Path("id") id: Int): Response<GenericResponse>

    @POST("api/admin/solicitudes/{id}/rechazar")
    suspend fun rechazarSolicitud(@Path("id") id: Int): Response<GenericResponse>

    // ==========================================
    // USUARIOS
    // Backend: /api/usuarios
    // ==========================================

    @GET("api/usuarios")
    suspend fun getUsuarios(
        @Query("rol") rol: String? = null,
        @Query("activo") activo: Boolean? = null,
        @Query("provincia") provincia: String? = null,
        @Query("search") search: String? = null,
        @Query("perPage") perPage: Int? = null
    ): Response<List<Usuario>>

    /**
     * Takes no filters, unlike getUsuarios, so any narrowing by role, province or search has to
     * happen on the client.
     */
    @GET("api/superadmin/usuarios")
    suspend fun getSuperAdminUsuarios(): Response<List<Usuario>>

    /**
     * Takes a free-form map rather than the typed Usuario model used by createUsuario, so its keys
     * are unchecked at compile time.
     */
    @POST("api/superadmin/usuarios")
    suspend fun createSuperAdminUsuario(@Body body: Map<String, Any>): Response<Usuario>

    @PUT("api/superadmin/usuarios/{idusuario}")
    suspend fun updateSuperAdminUsuario(
        @Path("idusuario") idusuario: Int,
        @Body body: Map<String, Any>
    ): Response<Usuario>

    /**
     * Returns an untyped map, so the caller must cast nested values by hand. The next method
     * offers a typed list for a related path.
     */
    @GET("api/superadmin/usuarios/{idusuario}/distritos")
    suspend fun getSuperAdminUsuarioDistritos(@Path("idusuario") idusuario: Int): Response<Map<String, Any>>

    @GET("api/superadmin/usuarios/{idusuario}/distritos-asignados")
    suspend fun getSuperAdminUsuarioDistritosAsignados(@Path("idusuario") idusuario: Int): Response<List<DistritoAsignadoItem>>

    @PUT("api/superadmin/usuarios/{idusuario}/distritos")
    suspend fun updateSuperAdminUsuarioDistritos(
        @Path("idusuario") idusuario: Int,
        @Body body: AdminDistritosUpdateRequest
    ): Response<GenericResponse>

    /**
     * The body is a String-to-String map, so only text values can be sent with the reset request.
     */
    @POST("api/superadmin/usuarios/{idusuario}/reset-password")
    suspend fun resetUsuarioPassword(
        @Path("idusuario") idusuario: Int,
        @Body body: Map<String, String>
    ): Response<GenericResponse>

    /**
     * The body map holds only Boolean values, so this call can carry nothing but true/false flags.
     */
    @PATCH("api/superadmin/usuarios/{idusuario}/estado")
    suspend fun updateUsuarioEstado(
        @Path("idusuario") idusuario: Int,
        @Body body: Map<String, Boolean>
    ): Response<GenericResponse>

    /**
     * centroVotacionId joins provincia and distrito in the query string only when it is non-null.
     */
    @GET("api/personeros-disponibles")
    suspend fun getPersonerosDisponibles(
        @Query("provincia") provincia: String? = null,
        @Query("distrito") distrito: String? = null,
        @Query("centroVotacionId") centroVotacionId: Int? = null
    ): Response<List<Usuario>>

    @GET("api/usuarios/{id}")
    suspend fun getUsuarioById(@Path("id") id: Int): Response<Usuario>

    /**
     * One of three DNI lookups, under the usuarios, admin and personero-centro prefixes, that all
     * parse into PersonaDNILookupResponse.
     */
    @GET("api/usuarios/persona-by-dni/{dni}")
    suspend fun getUsuarioPersonaByDni(@Path("dni") dni: String): Response<PersonaDNILookupResponse>

    /**
     * Takes the typed Usuario model, so its serialized field names define the request body.
     */
    @POST("api/usuarios")
    suspend fun createUsuario(@Body usuario: Usuario): Response<Usuario>

    @PUT("api/usuarios/{id}")
    suspend fun updateUsuario(@Path("id") id: Int, @Body usuario: Usuario): Response<Usuario>

    @DELETE("api/usuarios/{id}")
    suspend fun deleteUsuario(@Path("id") id: Int): Response<GenericResponse>

    // ==========================================
    // CENTROS DE VOTACION
    // Backend: /api/centros-votacion
    // ==========================================

    @GET("api/centros-votacion")
    suspend fun getCentrosVotacion(
        @Query("provincia") provincia: String? = null,
        @Query("distrito") distrito: String? = null,
        @Query("search") search: String? = null
    ): Response<List<CentroVotacion>>

    /**
     * Both filters are optional and are dropped from the URL when null.
     */
    @GET("api/jurisdiccion/distritos")
    suspend fun getJurisdiccionDistritos(
        @Query("departamento") departamento: String? = null,
        @Query("provincia") provincia: String? = null
    ): Response<JurisdiccionDistritosResponse>

    @GET("api/centros-votacion/{id}")
    suspend fun getCentroVotacionById(@Path("id") id: Int): Response<CentroVotacion>

    @POST("api/centros-votacion")
    suspend fun createCentroVotacion(@Body centro: CentroVotacion): Response<CentroVotacion>

    @PUT("api/centros-votacion/{id}")
    suspend fun updateCentroVotacion(
        @Path("id") id: Int,
        @Body centro: CentroVotacion
    ): Response<CentroVotacion>

    @DELETE("api/centros-votacion/{id}")
    suspend fun deleteCentroVotacion(@Path("id") id: Int): Response<GenericResponse>

    // ==========================================
    // MESAS DE VOTACION
    // Backend: /api/mesas
    // ==========================================

    @GET("api/mesas")
    suspend fun getMesas(
        @Query("centroVotacionId") centroVotacionId: Int? = null,
        @Query("estado") estado: String? = null,
        @Query("personeroId") personeroId: Int? = null,
        @Query("provincia") provincia: String? = null,
        @Query("distrito") distrito: String? = null
    ): Response<List<Mesa>>

    /**
     * Takes no parameters, so the server decides the result from the request alone.
     */
    @GET("api/mis-distritos")
    suspend fun getMisDistritos(): Response<MisDistritosResponse>

    @GET("api/personero-centro/mesas-centro/{id_centro}")
    suspend fun getMesasCentro(@Path("id_centro") id_centro: Int): Response<List<MesaCentroResponse>>

    /**
     * Uses the same centre path with a suffix, but returns a single ActaMesaResponse object
     * instead of a list.
     */
    @GET("api/personero-centro/mesas-centro/{id_centro}/con-estado-actas")
    suspend fun getMesasCentroConEstadoActas(@Path("id_centro") idCentro: Int): Response<ActaMesaResponse>

    @GET("api/mesas/disponibles")
    suspend fun getMesasDisponibles(
        @Query("centroVotacionId") centroVotacionId: Int? = null,
        @Query("provincia") provincia: String? = null,
        @Query("distrito") distrito: String? = null
    ): Response<List<Mesa>>

    @GET("api/mesas/{id}")
    suspend fun getMesaById(@Path("id") id: Int): Response<Mesa>

    @POST("api/mesas")
    suspend fun createMesa(@Body mesa: Mesa): Response<Mesa>

    @PUT("api/mesas/{id}")
    suspend fun updateMesa(@Path("id") id: Int, @Body mesa: Mesa): Response<Mesa>

    @DELETE("api/mesas/{id}")
    suspend fun deleteMesa(@Path("id") id: Int): Response<GenericResponse>

    @POST("api/personero-centro/asignar-mesa")
    suspend fun asignarMesa(@Body request: AsignarMesaRequest): Response<GenericResponse>

    /**
     * Unlike the two body-based desasignar calls, this one takes the id in the path and parses the
     * response as a Mesa.
     */
    @POST("api/personero-centro/desasignar-mesa/{id}")
    suspend fun desasignarMesaPath(@Path("id") id: Int): Response<Mesa>

    /**
     * Shares DesasignarMesaRequest with desasignarMesaAdmin; here the two differ only in their URL
     * prefix.
     */
    @POST("api/personero-centro/asignaciones/desasignar-mesa")
    suspend fun desasignarMesaPersoneroCentro(@Body body: DesasignarMesaRequest): Response<GenericResponse>

    /**
     * Uses the same RegistrarYAsignarMesaRequest as registrarYAsignarMesaAdmin, so a change to
     * that model affects both calls.
     */
    @POST("api/personero-centro/asignaciones/registrar-y-asignar-mesa")
    suspend fun registrarYAsignarMesaPersoneroCentro(@Body body: RegistrarYAsignarMesaRequest): Response<GenericResponse>

    @GET("api/personero-centro/mi-centro/stats")
    suspend fun getMiCentroStats(): Response<MiCentroStatsResponse>

    /**
     * Kotlin fills in the defaults before Retrofit sees the call, so page=0 and size=50 are always
     * sent. Each element of distritos becomes its own parameter: ["A","B"] gives
     * distritos=A&distritos=B, and an empty or null list adds none.
     */
    @GET("api/admin-web/actas/jurisdiccion/mesas-con-estado")
    suspend fun getMesasJurisdiccionConEstadoActas(
        @Query("provincia") provincia: String? = null,
        @Query("distrito") distrito: String? = null,
        @Query("distritos") distritos: List<String>? = null,
        @Query("search") search: String? = null,
        @Query("page") page: Int = 0,
        @Query("size") size: Int = 50
    ): Response<ActaMesaResponse>

    /**
     * The id here is a Long, unlike the Int ids elsewhere. Because of the defaults, a plain
     * eliminarActa(id) still sends hard=false and the X-Confirm-Delete header with the value
     * "true".
     */
    @DELETE("api/admin-web/actas/{id}")
    suspend fun eliminarActa(
        @Path("id") id: Long,
        @Query("hard") hard: Boolean = false,
        @Header("X-Confirm-Delete") confirm: String = "true"
    ): Response<EliminarActaResponse>

    // ==========================================
    // PERSONEROS ASIGNADOS AL CENTRO
    // Backend: /api/admin/*
    // ==========================================

    @GET("api/personero-centro/personeros-disponibles")
    suspend fun getPersonerosCentroDisponibles(): Response<List<PersoneroDisponible>>

    @POST("api/admin/asignaciones/personero-mesa/registrar-y-asignar-mesa")
    suspend fun registrarYAsignarMesaAdmin(@Body body: RegistrarYAsignarMesaRequest): Response<GenericResponse>

    @POST("api/admin/asignaciones/personero-mesa/desasignar-mesa")
    suspend fun desasignarMesaAdmin(@Body body: DesasignarMesaRequest): Response<GenericResponse>

    /**
     * soloDisponibles and perPage appear only when non-null. Results are parsed as
     * MesaCentroResponse, not the Mesa model that getMesas uses.
     */
    @GET("api/admin/mesas")
    suspend fun getAdminMesas(
        @Query("centroId") centroId: Int? = null,
        @Query("provincia") provincia: String? = null,
        @Query("distrito") distrito: String? = null,
        @Query("soloDisponibles") soloDisponibles: Boolean? = null,
        @Query("perPage") perPage: Int? = null
    ): Response<List<MesaCentroResponse>>

    @GET("api/admin/personeros-centro")
    suspend fun getAdminPersonerosCentro(): Response<List<Usuario>>

    @GET("api/admin/personas-by-dni/{dni}")
    suspend fun getAdminPersonaByDni(@Path("dni") dni: String): Response<PersonaDNILookupResponse>

    @GET("api/admin/centros")
    suspend fun getAdminCentros(
        @Query("provincia") provincia: String? = null,
        @Query("distrito") distrito: String? = null
    ): Response<List<CentroVotacion>>

    @GET("api/admin/centros/{id_centro}")
    suspend fun getAdminCentroById(@Path("id_centro") idCentro: Int): Response<CentroVotacion>

    /**
     * q is non-nullable, so it is always sent, while provincia and distrito are dropped when null.
     */
    @GET("api/admin/centros/buscar")
    suspend fun buscarCentrosAdmin(
        @Query("q") q: String,
        @Query("provincia") provincia: String? = null,
        @Query("distrito") distrito: String? = null
    ): Response<List<CentroVotacion>>

    @GET("api/admin/centros-sin-personero")
    suspend fun getCentrosSinPersonero(): Response<List<CentroVotacion>>

    @POST("api/admin/asignaciones/personero-centro/asignar-centro")
    suspend fun asignarCentroAPersonero(@Body body: AsignarCentroRequest): Response<GenericResponse>

    @POST("api/admin/asignaciones/personero-centro/desasignar-centro")
    suspend fun desasignarCentroAdmin(@Body body: DesasignarCentroRequest): Response<GenericResponse>

    /**
     * Uses the same AsignarMesaRequest as the personero-centro asignarMesa call, but posts it
     * under the admin prefix.
     */
    @POST("api/admin/asignaciones/personero-mesa/asignar-mesa")
    suspend fun asignarMesaAPersonero(@Body body: AsignarMesaRequest): Response<GenericResponse>

    @POST("api/admin/personeros-centro")
    suspend fun createPersoneroCentro(@Body body: Map<String, Any>): Response<Usuario>

    /**
     * Both names are path segments, so Retrofit percent-encodes values with spaces or accented
     * letters instead of sending them raw.
     */
    @GET("api/admin/cobertura/distrito/{provincia}/{distrito}")
    suspend fun getCoberturaDistrito(
        @Path("provincia") provincia: String,
        @Path("distrito") distrito: String
    ): Response<CoberturaResponse>

    @GET("api/admin/cobertura/provincia/{provincia}")
    suspend fun getCoberturaProvincia(@Path("provincia") provincia: String): Response<CoberturaResponse>

    /**
     * Returns a raw Gson JsonObject with no typed model, so callers must read fields by name and
     * handle missing keys themselves.
     */
    @GET("api/admin/mesas/por-numero/{num_mesa}")
    suspend fun getMesaYCentroPorNumero(@Path("num_mesa") numMesa: String): Response<JsonObject>

    // ==========================================
    // PERSONAS
    // Backend: /api/personas
    // ==========================================

    @GET("api/personas")
    suspend fun getPersonas(
        @Query("search") search: String? = null,
        @Query("provincia") provincia: String? = null,
        @Query("distrito") distrito: String? = null
    ): Response<List<Persona>>

    @GET("api/personero-centro/personas-by-dni/{dni}")
    suspend fun getPersoneroCentroPersonaByDni(@Path("dni") dni: String): Response<PersonaDNILookupResponse>

    @GET("api/personas/{id}")
    suspend fun getPersonaById(@Path("id") id: Int): Response<Persona>

    @POST("api/personas")
    suspend fun createPersona(@Body persona: Persona): Response<Persona>

    @PUT("api/personas/{id}")
    suspend fun updatePersona(@Path("id") id: Int, @Body persona: Persona): Response<Persona>

    @DELETE("api/personas/{id}")
    suspend fun deletePersona(@Path("id") id: Int): Response<GenericResponse>

    // ==========================================
    // ACTAS ELECTRÓNICAS
    // ==========================================

    @Multipart
    @POST("api/actas")
    suspend fun subirActa(
        @Part("centro_votacion_id") centroVotacionId: RequestBody,
        @Part("mesa_numero") mesaNumero: RequestBody,
        @Part("tipo_acta") tipoActa: RequestBody,
        @Part("checksum_sha256") checksumSha256: RequestBody?,
        @Part("metadata") metadata: RequestBody?,
        @Part imagen: MultipartBody.Part
    ): Response<SubirActaResponse>

    /**
     * The query names match the part names that subirActa uploads, so the values about to be sent
     * can be checked first. All three are required here. In subirActa, Retrofit leaves out a null
     * checksum or metadata part, and the image part carries its own name and filename.
     */
    @GET("api/actas/existe")
    suspend fun existeActa(
        @Query("centro_votacion_id") centroVotacionId: Int,
        @Query("mesa_numero") mesaNumero: String,
        @Query("tipo_acta") tipoActa: String
    ): Response<ExisteActaResponse>

    /**
     * When mesaNumero is null, the query carries only centro_votacion_id.
     */
    @GET("api/actas/estado")
    suspend fun getActasEstado(
        @Query("centro_votacion_id") centroVotacionId: Int,
        @Query("mesa_numero") mesaNumero: String? = null
    ): Response<ActaEstadoResponse>

    // ==========================================
    // REGISTRO Y ASIGNACION INTELIGENTE
    // Backend: /api/admin-web/registro-asignacion/*
    // ==========================================

    @POST("api/admin-web/registro-asignacion/inteligente")
    suspend fun registroAsignacionInteligente(@Body body: Map<String, Any>): Response<RegistroAsignacionInteligenteResponse>
}
