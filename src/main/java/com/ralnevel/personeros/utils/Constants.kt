/*
 * Holds fixed values shared across the app: the backend address and API prefix, role names, the
 * Loreto provinces and their districts, preference keys, network timeouts, date patterns, page
 * size, contact link prefixes and status strings. Every province in PROVINCIAS_LORETO is a key of
 * DISTRITOS_POR_PROVINCIA, in the same order, and mapOf keeps that order when iterating. Some
 * district names, such as Tigre, Urarinas and Putumayo, are listed under two provinces, so a
 * district name alone doesn't identify one province.
 */
package com.ralnevel.personeros.utils

object Constants {

    // URL base del backend
    const val BASE_URL = "https://sistema.example/"

    // Prefijo de las rutas de la API
    const val API_PREFIX = "/api"

    // Roles electorales
    const val ROLE_SUPER_ADMIN = "SUPER_ADMIN"
    const val ROLE_ADMINISTRADOR = "ADMINISTRADOR"
    const val ROLE_PERSONERO_CENTRO = "PERSONERO_CENTRO"
    const val ROLE_PERSONERO_MESA = "PERSONERO_MESA"

    // Provincias del departamento de Loreto (Perú)
    val PROVINCIAS_LORETO = listOf(
        "Maynas",
        "Alto Amazonas",
        "Loreto",
        "Mariscal Ramón Castilla",
        "Requena",
        "Ucayali",
        "Putumayo",
        "Datem del Marañón",
        "Alto Nanay",
    )

    // Mapa provincia → distritos
    val DISTRITOS_POR_PROVINCIA: Map<String, List<String>> = mapOf(
        "Maynas" to listOf(
            "Iquitos",
            "Belén",
            "Punchana",
            "San Juan Bautista",
            "Mazán",
            "Fernando Lores",
        ),
        "Alto Amazonas" to listOf(
            "Yurimaguas",
            "Balsa Puerto",
            "Jeberos",
            "Lagunas",
            "Santa Cruz",
            "Huamanguillo",
            "Teniente César López Rojas",
        ),
        "Loreto" to listOf(
            "Nauta",
            "Parinari",
            "Tigre",
            "Urarinas",
            "Contamana",
        ),
        "Mariscal Ramón Castilla" to listOf(
            "Caballococha",
            "Santa Rosa",
            "Yavari",
            "Ramon Castilla",
            "San Pablo",
        ),
        "Requena" to listOf(
            "Requena",
            "Alto Tapiche",
            "Capelo",
            "Puinarana",
            "Saquena",
            "Soplin",
            "Tapiche",
            "Yaquerana",
        ),
        "Ucayali" to listOf(
            "Pucallpa",
            "Aguaytía",
            "Calleria",
            "Campoverde",
            "Cunia",
            "Iparía",
            "Masisea",
            "Neshuya",
            "Tulumanya",
        ),
        "Putumayo" to listOf(
            "San Antonio del Estrecho",
            "Putumayo",
            "Rosa Panduro",
            "Yaguas",
        ),
        "Datem del Marañón" to listOf(
            "Manseriche",
            "Alto Marañón",
            "Barranca",
            "Cahuapanas",
            "Marañón",
            "Pastaza",
            "Tigre",
            "Urarinas",
        ),
        "Alto Nanay" to listOf(
            "Santa María de Nanay",
            "Indiana",
            "Pebas",
            "Napo",
            "Putumayo",
        ),
    )

    // Preferencias
    const val PREF_NAME = "electoral_personeros_prefs"
    /**
     * These keys name entries in the preferences file called PREF_NAME, which is separate from the
     * DataStore file used by ActaSettings.
     */
    const val KEY_TOKEN = "access_token"
    const val KEY_USER = "current_user"
    const val KEY_ROL = "current_rol"

    // Network
    const val CONNECTION_TIMEOUT = 30L
    /**
     * All three timeouts have the same value, and no unit is given here; the unit depends on the
     * code that applies them.
     */
    const val READ_TIMEOUT = 30L
    const val WRITE_TIMEOUT = 30L

    // Formats
    const val DATE_FORMAT = "dd/MM/yyyy"
    /**
     * HH is the 24-hour field, so 3:07 pm is written as 15:07:00.
     */
    const val DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss"
    /**
     * 'T' is a quoted literal, and the pattern has no fractional seconds or time zone.
     */
    const val ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"

    // Pagination
    const val PAGE_SIZE = 20

    // WhatsApp y teléfono
    const val WHATSAPP_PREFIX = "https://wa.me/51"
    /**
     * tel: is the standard URI scheme for dialing, and it goes before the phone number.
     */
    const val TEL_PREFIX = "tel:"

    // Estados de asignación de personeros
    const val ESTADO_SOLICITADO = "SOLICITADO"
    /**
     * These states apply to personero assignments, and their values never overlap with the MESA_
     * states below.
     */
    const val ESTADO_ASIGNADO = "ASIGNADO"
    const val ESTADO_RECHAZADO = "RECHAZADO"

    // Estados de mesa
    const val MESA_LIBRE = "LIBRE"
    const val MESA_OCUPADA = "OCUPADA"

    // Tipos de asignación de mesa
    const val TIPO_MESA = "MESA"
    /**
     * These values match the endings of the PERSONERO_MESA and PERSONERO_CENTRO role names.
     */
    const val TIPO_CENTRO = "CENTRO"
}
