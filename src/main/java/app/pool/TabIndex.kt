package app.pool

// The eight AI roles, in the order of their ids 1..8.
enum class TabIndex {
    GIRLFRIEND, BOYFRIEND, CHEF, TRAINER, TRANSLATOR, COUNSELOR, MASTER, DOCTOR
}
